// Stand-in for the vivo push listener (a device push service; not served).
package com.vivo.push;

public interface IPushActionListener {
    void onStateChanged(int state);
}
