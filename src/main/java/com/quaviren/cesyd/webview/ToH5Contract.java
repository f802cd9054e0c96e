/*
 * Defines the view callbacks that CustomeWebView implements and an empty Presenter extending
 * BasePresenter.
 */
package com.quaviren.cesyd.webview;

public class ToH5Contract  {
  public interface IToH5View{
     void onSuccess(String result,String callbackName);
     void onError(int requestType,String msg,String callbackName);
     void callbackTojs(String resultMessage);
  }

  public interface Presenter extends BasePresenter{

  }
}
