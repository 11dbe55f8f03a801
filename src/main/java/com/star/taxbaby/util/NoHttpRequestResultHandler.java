/*
 * Lists the what codes passed to NoHttpRequestManager.addRequest and declares the callback that a
 * request's handler implements. Some codes share a value, such as 41, 40, 39, 38, 48 and 49, so a
 * handler cannot tell those requests apart by what alone.
 */
package com.star.taxbaby.util;

import com.yanzhenjie.nohttp.rest.Response;

public interface NoHttpRequestResultHandler<T> {
    int COMMON = 0;
    int STICK_FRIEND_LIST = 1;
    int FRIEND_LIST = 2;
    int JOINED_ROOMS = 3;
    int GROUP_NAME = 4;
    int GROUP_MEMBERS = 5;
    int UPLOAD = 6;
    int FRIEND_APPLY_LIST = 7;
    int AGREE_APPLY = 8;
    int READ_NOTICE = 9;
    int WX_TOKEN = 22;
    int WX_INFO = 24;
    int ASSESS_LIST = 25;
    int CBCJ_PERMISSION = 50;
    int RESENT_NOTICE = 41;
    int URGE_TAXPAYER_LIST = 41;
    int NOTICE_TAXPAYER_LIST = 40;
    int NOTICE_INFO = 40;
    int CHECK_VERSION = 39;
    int CHANGE_PASSWORD = 39;
    int SWR_DETAIL = 38;
    int AGENT_LIST = 38;
    int SEARCH = 37;
    int USER_DETAIL = 36;
    int FRIEND_APPLY_COUNT = 35;
    int NOTICE_STATISTICS_LIST = 34;
    int FIND_CELLPHONE_FRIEND = 33;
    int ASSESS_DETAIL_LIST = 32;
    int WX_LOGIN = 23;
    int SEND_NOTICE = 21;
    int ORG_LIST = 19;
    int AGENT_ORG_LIST = 20;
    int DELETE_FRIEND = 18;
    int DETAIL_LIST = 17;
    int COMPANY_LIST = 16;
    int SHOW_APP_BTN = 49;
    int REFUSE_APPLY = 48;
    int SHOW_QUEUE_BTN = 48;
    int BATCH_LIST = 49;

    /**
     * status is NoHttpRequestManager.SUCCESS (0) or FAILED (1), and response is the NoHttp
     * response for the request.
     */
    void handle(int what, int status, Response<T> response);
}
