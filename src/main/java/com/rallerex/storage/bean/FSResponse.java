/*
 * Wraps an OkHttp response by reading its whole body into a string once, since the body cannot be
 * read twice. It then takes the integer error_code field from the JSON. The response counts as
 * successful only when that code equals the remote-server success value 0.
 */
package com.rallerex.storage.bean;

import com.rallerex.storage.util.LogUtil;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import okhttp3.Response;

import org.json.JSONObject;

public class FSResponse {
    private int mErrorCode = -1;
    private Response mResponse;
    private String mBodyString;
    private boolean mSuccessfully;

    private FSResponse(Response response) {

        mResponse = response;

        mBodyString = "";
        try {
            mBodyString = response.body().string();
            LogUtil.debug("Tim=== FSResponse string:" + mBodyString);
            // optInt returns 0 when the key is absent, so a JSON body without error_code counts as
            // success. A non-JSON or unreadable body is caught below, leaving the code at -1 and
            // success false.
            mErrorCode = new JSONObject(mBodyString).optInt("error_code");
            if (mErrorCode == ErrorHandler.kFSRemoteServerErrorSuccess) {
                mSuccessfully = true;
            }
        }
        catch (Exception e) {
            LogUtil.debug("Json response:" + mBodyString);
            ThrowableExtension.printStackTrace(e);
        }
    }

    public static FSResponse wrap(Response response) {
        return new FSResponse(response);
    }

    public String getBodyString() {
        return mBodyString;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public boolean isSuccessfully() {
        return mSuccessfully;
    }

    @Override
    public String toString() {
        return "Real response.toString() = " + mResponse.toString();
    }
}
