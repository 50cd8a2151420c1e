/*
 * Binds info of the given type to the game through a browser.
 */
package com.syverio.client.api;

public interface IBindInfoToGameWithBrowser {
    void bindInfoToGameWithBrowser(String type, String extraParams);
}
