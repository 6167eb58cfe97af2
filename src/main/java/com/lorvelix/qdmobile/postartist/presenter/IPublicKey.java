/*
 * Presenter contract with one call that starts fetching the public key.
 */
package com.lorvelix.qdmobile.postartist.presenter;

public interface IPublicKey {
    void getPublicKey();
}
