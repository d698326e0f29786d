/*
 * Names of the commands exchanged between web pages and native code over the JS bridge, kept as
 * string constants in the nested JS_COMMAND interface. Fields of an interface are implicitly
 * public, static and final, so each name is read as Constants.JS_COMMAND.X.
 */
package com.tx.commonwebviewlib;

/**
 * Only a namespace for the nested interface: it holds no state and is never instantiated here.
 */
public class Constants {

    /*JS方法名*/
    public interface JS_COMMAND {
        /*获取用户信息*/
        String GET_CURRENT_USERINFO = "getCurrentUserInfo";
        /*获取接口的access_token及token值*/
        String GET_CURRENT_ACCESSTOKEN = "getCurrentAccessToken";
        /*调用统一登陆中心登陆*/
        String TOLOGIN = "toLogin";
        /*同步退出，退出登陆*/
        String SYNC_LOGOUT = "syncLogout";
        /*显示弹出框*/
        String SHOW_MSG_DIALOG = "showMsg";
        /*显示确认框 点确认返回true，取消返回false*/
        String SHOW_CONFIRM_DIALOG = "showConfirm";
        /*显示加载框*/
        String SHOW_LOADING = "showLoading";
        /*隐藏加载框*/
        String HIDE_LOADING = "hideLoading";
        /*页面跳转，web到原生*/
        String NAVIGATE_TO = "navigateTo";
        /*页面后退，web到原生*/
        String NAVIGATE_BACK = "navigateBack";
        /*设置分享内容*/
        String SET_SHARE = "setShare";
        /*调起客户端分享*/
        String INVOKE_SHARE = "invokeShare";
        /*判断是否是登录*/
        String IS_LOGIN = "isLogin";
    }

}
