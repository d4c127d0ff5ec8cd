// Stand-in for the vendor's SM9 security SDK (not served): the result of one SDK action.
package net.cynefen.olym;

public interface SecurityCallBack {
    void success();

    void fail(String message);

    /** The action had nothing to do. */
    void noAction();
}
