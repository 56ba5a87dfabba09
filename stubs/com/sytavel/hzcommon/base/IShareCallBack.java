// Stand-in for the HZ platform SDK, which no registry serves: see the README.
package com.sytavel.hzcommon.base;

public interface IShareCallBack {
    void onShareResult(boolean success);
}
