/*
 * Receives the IOStatusObject exactly as the task returned it, so check its status before reading
 * raw.
 */
package com.alnora.ahjhs.total.network;

/**
 * Result callback of a server request or download. Tasks call it on the UI thread from
 * onPostExecute.
 */
public interface ServerConnectionReturn {
    void ServerConnectionReturn(IOStatusObject ioStatusObject);
}
