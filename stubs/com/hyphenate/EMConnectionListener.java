// Stand-in for the EaseMob (Hyphenate) IM SDK (com.hyphenate): told when the IM connection comes up or goes down.
// The stand-in's connection comes up when a login succeeds.
package com.hyphenate;

public interface EMConnectionListener {
    void onConnected();

    void onDisconnected(int error);
}
