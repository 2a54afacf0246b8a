/*
 * Wraps the outcome of a Wi-Fi scan for passing across an Android Parcel: an error code and
 * message, plus a nested result holding a typed list of ResultsBean entries. Parcelling nests
 * three levels deep. This class writes its result with writeParcelable, the nested ResultBean
 * writes its list with writeTypedList, and each ResultsBean writes itself. Every level reads back
 * in the same order it wrote.
 */
package com.rallerex.storage.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * 扫描信号获取返回类
 */
public class ScanWiFiInfo implements Parcelable {

    public static final Creator<ScanWiFiInfo> CREATOR = new Creator<ScanWiFiInfo>() {
        @Override
        public ScanWiFiInfo createFromParcel(Parcel in) {
            return new ScanWiFiInfo(in);
        }

        @Override
        public ScanWiFiInfo[] newArray(int size) {
            return new ScanWiFiInfo[size];
        }
    };
    private int error_code;
    private String error_msg;
    private ResultBean result;

    public ScanWiFiInfo() {}

    protected ScanWiFiInfo(Parcel in) {
        error_code = in.readInt();
        error_msg = in.readString();
        // ResultBean here names the nested ScanWiFiInfo.ResultBean, which hides the same-named
        // class of this package inside this file.
        result = in.readParcelable(ResultBean.class.getClassLoader());
    }

    public int getError_code() {
        return error_code;
    }

    public String getError_msg() {
        return error_msg;
    }

    public ResultBean getResult() {
        return result;
    }

    public void setError_code(int error_code) {
        this.error_code = error_code;
    }

    public void setError_msg(String error_msg) {
        this.error_msg = error_msg;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(error_code);
        dest.writeString(error_msg);
        dest.writeParcelable(result, flags);
    }


    /**
     * Code outside this class must write ScanWiFiInfo.ResultBean to reach this type instead of the
     * package-level ResultBean.
     */
    public static class ResultBean implements Parcelable {
        private List<ResultsBean> results;

        protected ResultBean(Parcel in) {
            // createTypedArrayList rebuilds each element with ResultsBean.CREATOR. It pairs only
            // with writeTypedList, which stores no per-element class name, so both sides must
            // agree on the element type.
            results = in.createTypedArrayList(ResultsBean.CREATOR);
        }

        public static final Creator<ResultBean> CREATOR = new Creator<ResultBean>() {
            @Override
            public ResultBean createFromParcel(Parcel in) {
                return new ResultBean(in);
            }

            @Override
            public ResultBean[] newArray(int size) {
                return new ResultBean[size];
            }
        };

        public ResultBean() {}

        public List<ResultsBean> getResults() {
            return results;
        }

        public void setResults(List<ResultsBean> results) {
            this.results = results;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
             dest.writeTypedList(results);
        }
    }
}
