/*
 * The result arrives as Object, so each receiver casts it to the type its task passes.
 */
package com.alnora.ahjhs.total.network;

/**
 * Result callback for requests whose result is not an IOStatusObject (GetAllDataAsyncTask hands
 * over a MainActivityDataReturn, NewModuleAllCityActivity.loadOrFetch the loaded object). Called
 * on the UI thread.
 */
public interface ServerConnectionReturn2 {
    void ServerConnectionReturn2(Object result);
}
