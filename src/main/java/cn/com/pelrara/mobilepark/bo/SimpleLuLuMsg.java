/*
 * Serializable subclass of SimpleMsg that adds no fields or behaviour of its own.
 */
package cn.com.pelrara.mobilepark.bo;

/**
 * 路路的简单消息：与 SimpleMsg 相同（title、content、msgTime）
 */
public class SimpleLuLuMsg extends SimpleMsg {

	private static final long serialVersionUID = 1L;
}
