/*
 * Callback interface with a single method; implementers supply netCheckER, which takes no
 * arguments and returns nothing.
 */
package cn.com.pelrara.mobilepark.netaccess;

/**
 * 网络检查回调：发请求前发现没有网络时调用
 */
public interface OnNetCheckListener {

    void netCheckER();
}
