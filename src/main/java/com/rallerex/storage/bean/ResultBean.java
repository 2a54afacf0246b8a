/*
 * Carries one reply record: a module number, a function number, a message, a declared buffer size
 * and a ByteBuffer, plus an error code that starts at -1. Values arrive through the five-argument
 * constructor or the setters, and nothing here checks them or keeps Buff_Size in step with the
 * buffer's real size.
 */
package com.rallerex.storage.bean;

import java.nio.ByteBuffer;

public class ResultBean {
    private int    Module;
    private int    Func;
    private String msg;
    private long   Buff_Size;
    private ByteBuffer bufferData;
    /**
     * Stays -1 until setErr is called, because neither constructor assigns it.
     */
    private long err = -1;

    public long getErr() {

        return err;
    }

    public void setErr(long err) {

        this.err = err;
    }

    public ResultBean() {

    }

    public ResultBean(int module, int func, String msg, long buffSize, ByteBuffer bufferData) {

        Module = module;
        Func = func;
        this.msg = msg;
        Buff_Size = buffSize;
        this.bufferData = bufferData;
    }

    public long getBuff_Size() {
        return Buff_Size;
    }

    public ByteBuffer getBufferData() {
        return bufferData;
    }

    public int getFunc() {
        return Func;
    }

    public int getModule() {
        return Module;
    }

    public String getMsg() {
        return msg;
    }

    public void setBuff_Size(long buff_Size) {
        Buff_Size = buff_Size;
    }

    public void setBufferData(ByteBuffer bufferData) {
        this.bufferData = bufferData;
    }

    public void setFunc(int func) {
        Func = func;
    }

    public void setModule(int module) {
        Module = module;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {

        // The bufferData part prints through ByteBuffer.toString, which shows position, limit and
        // capacity rather than the bytes themselves.
        return "ResultBean{" +
                "Module=" + Module +
                ", Func=" + Func +
                ", msg='" + msg + '\'' +
                ", Buff_Size=" + Buff_Size +
                ", bufferData=" + bufferData +
                ", err=" + err + "}";
    }
}
