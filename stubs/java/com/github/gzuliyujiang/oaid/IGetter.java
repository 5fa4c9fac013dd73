/*
 * Stand-in for the OAID library's IGetter (not the real library): callback for DeviceID.getOAID.
 */
package com.github.gzuliyujiang.oaid;

public interface IGetter {

    void onOAIDGetComplete(String result);

    void onOAIDGetError(Exception error);
}
