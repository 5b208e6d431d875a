package cn.com.pelrara.mobilepark.bo;

/**
 * 首页“更多”弹窗的一项：图标、ID 和名称，与弹出菜单项 AppAuthPopupBO 相同
 */
public class FuncPopupBO extends AppAuthPopupBO {

	private static final long serialVersionUID = 1L;
}
