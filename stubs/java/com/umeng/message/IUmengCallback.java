/*
 * Stand-in for the Umeng push SDK (com.umeng.message): told whether PushAgent.enable/disable
 * worked.
 */
package com.umeng.message;

public interface IUmengCallback {

    void onSuccess();

    void onFailure(String s, String s1);
}
