/*
 * Extras arrive as an Object array in the order the adapter passed them, so receivers cast each
 * one by position.
 */
package com.alnora.ahjhs.total.model;

/**
 * Click callback for RecyclerView rows. Adapters pass the row position and, as extras, whatever
 * the row belongs to (for example the full item list and the row's ImageView).
 */
public interface OnRecyclerOnClickListener {
    void onRecyclerOnClick(int position, Object... o);
}
