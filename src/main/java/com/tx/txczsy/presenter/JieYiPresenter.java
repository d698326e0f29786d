/*
 * Loads data for the JieYi view from three sources: a list fetched through HttpManager.getCsData2,
 * the selected user read from the local database, and the bundled default JSON asset. Each method
 * starts one asynchronous job, registers the returned Subscription with addSubscrebe, and reports
 * only through callbacks on mView, so results arrive later and in no fixed order relative to each
 * other. In the two RxUtil jobs, the reading work sits in onSubThreadExecute and the view is
 * called only from onMainThreadExecute.
 */
package com.tx.txczsy.presenter;

import com.dh.commonlibrary.presenter.BPresenter;
import com.dh.commonlibrary.net.IResponseCallback2;
import com.dh.commonutilslib.AssetsUtil;
import com.dh.commonutilslib.RxUtil;
import com.dh.commonutilslib.Utils;
import com.dh.commonutilslib.interfaces.RxCallback;
import com.google.gson.Gson;
import com.tx.txczsy.MyApplication;
import com.tx.txczsy.bean.BaseCSItem;
import com.tx.txczsy.bean.CZSYData;
import com.tx.txczsy.bean.User;
import com.tx.txczsy.net.HttpManager;
import com.tx.txczsy.utils.SqlUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;

public class JieYiPresenter extends BPresenter<JieYiContract.IJieYiView>
        implements JieYiContract.IJieYiPresenter<JieYiContract.IJieYiView> {

    @Override
    public void getCsData(String bid, String limit) {
        // The response body is expected to be a JSON array, and each element is mapped to a
        // BaseCSItem by Utils.parseJsonArr. Network errors go straight to showCsDataFailed with
        // the server's code and message.
        Subscription subscription = HttpManager.getCsData2(bid, limit, new IResponseCallback2<String>() {
            @Override
            public void onError(int resultCode, String errorMsg) {
                mView.showCsDataFailed(resultCode,errorMsg);
            }

            @Override
            public void onNext(String s) {
                try {
                    JSONArray arr = new JSONArray(s);
                    ArrayList<BaseCSItem> baseCSItems = Utils.parseJsonArr(arr, BaseCSItem.class);
                    mView.showCsDataResult(baseCSItems);
                } catch (JSONException e) {
                    e.printStackTrace();
                    mView.showCsDataFailed(-1,"数据有误");
                }
            }

            @Override
            public void onCompleted() {

            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void getSelectedUser() {
        Subscription subscription = RxUtil.execute(new RxCallback<User,Integer>() {
            @Override
            public User onSubThreadExecute(Integer justParam) {
                List<User> users = SqlUtil.queryUser();
                // The result is the first user whose isSelected() is true, in the order queryUser
                // returns them. If no user is selected or the list is empty, null is passed to
                // showNewestUserResult.
                User selectedUser = null;
                for (User user : users) {
                    if (user.isSelected()) {
                        selectedUser = user;
                        break;
                    }
                }
                return selectedUser;
            }

            @Override
            public void onMainThreadExecute(User user) {
                mView.showNewestUserResult(user);
            }
        });
        addSubscrebe(subscription);
    }

    @Override
    public void getDefaultData(boolean isDefault) {
        Subscription subscription = RxUtil.execute(new RxCallback<String,Integer>() {

            @Override
            public String onSubThreadExecute(Integer justParam) {
                // The asset is only decoded to a UTF-8 string on this side; all JSON parsing
                // happens afterwards in onMainThreadExecute.
                byte[] bytes = AssetsUtil.readAssets(MyApplication.getContext(), "czsy_default_info.json");
                String str = null;
                try {
                    str = new String(bytes, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                return str;
            }

            @Override
            public void onMainThreadExecute(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    JSONObject data = jsonObject.getJSONObject("data");
                    CZSYData czsyData = new Gson().fromJson(data.toString(), CZSYData.class);
                    // This marks the result as coming from the bundled asset rather than from a
                    // network request.
                    czsyData.setDefault(true);

                    // The content objects under table.detailed have arbitrary keys, so they are
                    // walked by hand and turned into key/value ContentBean lists. These lists are
                    // set on top of what Gson already built.
                    if (data.has("table")){
                        JSONObject table = data.getJSONObject("table");
                        if (table.has("detailed")){
                            JSONArray detailed = table.getJSONArray("detailed");
                            for (int i = 0; i < detailed.length(); i++) {
                                JSONObject detailedObj = detailed.getJSONObject(i);
                                if (detailedObj.has("content")){
                                    List<CZSYData.TableBeanX.DetailedBean.ContentBean> contentBeans = new ArrayList<>();
                                    JSONObject contentObj = detailedObj.getJSONObject("content");
                                    // Entries are added in the order keys() yields them, and each
                                    // value is read as a string. For example, content
                                    // {"a":"1","b":"2"} becomes two beans, (a,1) and (b,2).
                                    Iterator<String> contentIterator = contentObj.keys();
                                    while (contentIterator.hasNext()){
                                        String key = contentIterator.next();
                                        String value = contentObj.getString(key);
                                        CZSYData.TableBeanX.DetailedBean.ContentBean contentBean = new CZSYData.TableBeanX.DetailedBean.ContentBean();
                                        contentBean.setKey(key);
                                        contentBean.setValue(value);
                                        contentBeans.add(contentBean);
                                    }
                                    // This depends on the Gson-built detailed list matching the
                                    // JSON array index for index, because the list built from
                                    // element i is attached to the bean at position i.
                                    CZSYData.TableBeanX.DetailedBean detailedBean = czsyData.getTable().getDetailed().get(i);
                                    detailedBean.setList(contentBeans);
                                }
                            }
                        }
                    }
                    mView.showDefaultResult(czsyData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    // On a JSON error the view receives null instead of a CZSYData, so
                    // showDefaultResult must accept null.
                    mView.showDefaultResult(null);
                }
            }
        });
        addSubscrebe(subscription);
    }
}
