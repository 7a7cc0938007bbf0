/*
 * Holds one reference's title and url, both starting as empty strings.
 */
package com.alnora.ahjhs.data;

import java.io.Serializable;

/**
 * A reference (source) of an object's texts, listed at the bottom of the detail page. A blank
 * one renders as an empty row. Passed as part of a Serializable list.
 */
public class RefObject implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title = "";
    public String url = "";

    public RefObject() {
    }
}
