/*
 * Encodes request payloads and decodes server responses as FlatBuffers tables. Each build method
 * creates all of its strings first, then opens a table with start, adds the string offsets to
 * numbered slots, ends and finishes the table, and returns the bytes. parseResultBean unwraps the
 * common QuotaTable envelope into a ResultBean, whose buffer data is the nested payload that
 * parseBoxBinding, parseUserInfo and parseBoxInfo decode further. parseFileList and parseBoxEvents
 * read a BindingResponse envelope that holds a code, a message and a union payload. The methods
 * are static and keep no state; buildRegisterRequest and login read from DeviceIdProvider.
 */
package com.rallerex.storage.util;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.bean.BoxBindingRespBean;
import com.rallerex.storage.bean.BoxEventQueryResult;
import com.rallerex.storage.bean.BoxInfoBean;
import com.rallerex.storage.bean.LoginRespBean;
import com.rallerex.storage.bean.ResultBean;
import com.rallerex.storage.bean.T_BoxEvent;
import com.rallerex.storage.bean.T_BoxEventGroup;
import com.rallerex.storage.bean.UserInfoRespBean;
import com.rallerex.storage.fragment.filelist.model.FileBean;
import com.rallerex.storage.schema.AckBuilder;
import com.rallerex.storage.schema.BindingResponse;
import com.rallerex.storage.schema.BlockInfoTable;
import com.rallerex.storage.schema.BoxDetail;
import com.rallerex.storage.schema.BoxDetailList;
import com.rallerex.storage.schema.BoxInfoTable;
import com.rallerex.storage.schema.BoxRecord;
import com.rallerex.storage.schema.BoxTable;
import com.rallerex.storage.schema.BoxUsage;
import com.rallerex.storage.schema.CommandBuilder;
import com.rallerex.storage.schema.ConfigBuilder;
import com.rallerex.storage.schema.DeviceTable;
import com.rallerex.storage.schema.FileEntryTable;
import com.rallerex.storage.schema.FileIndexTable;
import com.rallerex.storage.schema.FileRequestBuilder;
import com.rallerex.storage.schema.FlagBuilder;
import com.rallerex.storage.schema.LogBuilder;
import com.rallerex.storage.schema.PingBuilder;
import com.rallerex.storage.schema.QuotaTable;
import com.rallerex.storage.schema.ResultBuilder;
import com.rallerex.storage.schema.ShareLinkBuilder;
import com.rallerex.storage.schema.StatusBuilder;
import com.rallerex.storage.schema.TokenBuilder;
import com.rallerex.storage.schema.UploadTaskBuilder;
import com.rallerex.storage.schema.UserProfileBuilder;
import com.google.flatbuffers.FlatBufferBuilder;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class ProtocolCodec {

    public static BoxBindingRespBean parseBoxBinding(ResultBean ret) {
        BoxBindingRespBean resp = null;
        // Decodes the nested payload only when the envelope's error code is 0; any other code
        // returns null.
        if (ret.getErr() == 0) {
            FileEntryTable fet = FileEntryTable.getRootAsFileEntryTable(ret.getBufferData());
            String parentPath = fet.getParentPath();
            String mimeType = fet.getMimeType();
            long modifiedTime = fet.getModifiedTime();
            String name = fet.getName();
            ByteBuffer thumbnailBuffer = fet.getThumbnail();
            // remaining() gives the vector's length from the buffer's current position, so get()
            // copies exactly the vector's bytes into a new array. It also advances that buffer, so
            // the vector cannot be read from it again.
            byte[] thumbnail = new byte[thumbnailBuffer.remaining()];
            thumbnailBuffer.get(thumbnail);
            ByteBuffer hashBuffer = fet.getHash();
            byte[] hash = new byte[hashBuffer.remaining()];
            hashBuffer.get(hash);
            resp = new BoxBindingRespBean(name, hash, modifiedTime, thumbnail, mimeType, parentPath);
        }
        return resp;
    }

    public static LoginRespBean parseLoginResponse(ByteBuffer data) {
        LoginRespBean resp = new LoginRespBean();
        // Each setter below receives the DeviceTable accessor on its own line. The pairing is
        // positional, so a change on either side changes what callers see in the bean.
        DeviceTable devTable = DeviceTable.getRootAsDeviceTable(data);
        resp.setApp_Id(devTable.getModel());
        resp.setEncrypt(devTable.getSerial());
        resp.setUser_id(devTable.getLastSeen());
        resp.setAccount(devTable.getOs());
        resp.setNick_Name(devTable.getBrand());
        resp.setToken(devTable.getRegion());
        resp.setPublic_Key(devTable.getNote());
        return resp;
    }

    public static boolean isOkResponse(byte[] result) {
        ByteBuffer bb = ByteBuffer.wrap(result);
        QuotaTable qt = QuotaTable.getRootAsQuotaTable(bb);
        Log.v("MyCode", qt.getOwner());
        // Reports success only when the envelope's used-bytes field equals 1001; any other value,
        // including 0, gives false. The owner string is logged before the check.
        return qt.getUsedBytes() == 1001;
    }

    public static byte[] buildPhoneRequest(String phone) {
        // 1024 is only the initial capacity; the builder grows its buffer as data is added.
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        // Strings must be created before start, because FlatBuffers does not allow new objects to
        // be built while a table is open. The literal "phone" fills the first slot and the number
        // fills the second.
        int key = builder.createString("phone");
        int ph = builder.createString(phone);
        FileRequestBuilder.start(builder);
        FileRequestBuilder.addFirst(builder, key);
        FileRequestBuilder.addSecond(builder, ph);
        int refer = FileRequestBuilder.end(builder);
        builder.finish(refer);
        // sizedByteArray copies only the finished bytes out of the builder's larger backing
        // buffer.
        return builder.sizedByteArray();
    }

    /**
     * Has the same shape as buildPhoneRequest, but both strings come from the caller and go into
     * the first and second TokenBuilder slots.
     */
    public static byte[] buildStringPairRequest(String arg1, String arg2) {
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        int temp1 = builder.createString(arg1);
        int temp2 = builder.createString(arg2);
        TokenBuilder.start(builder);
        TokenBuilder.addFirst(builder, temp1);
        TokenBuilder.addSecond(builder, temp2);
        int refer = TokenBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static byte[] buildRegisterRequest(String phone, String account, String pw) {
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        int key = builder.createString("phone");
        int ph = builder.createString(phone);
        int psw = builder.createString(pw);
        int acc = builder.createString(account);
        int type = builder.createString(DeviceIdProvider.getBluetoothName());
        int os = builder.createString("android");
        ConfigBuilder.start(builder);
        // Inside start and end the add calls may run in any order, because each writes its own
        // slot. Slot six holds the password, slot three the account, slot two the phone, slot four
        // the name from getBluetoothName, and slot five the fixed "android".
        ConfigBuilder.addFirst(builder, key);
        ConfigBuilder.addSixth(builder, psw);
        ConfigBuilder.addThird(builder, acc);
        ConfigBuilder.addSecond(builder, ph);
        ConfigBuilder.addFourth(builder, type);
        ConfigBuilder.addFifth(builder, os);
        int refer = ConfigBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static byte[] buildBooleanRequest(String arg1, boolean requiredIntro) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int temp1 = builder.createString(arg1);
        FlagBuilder.start(builder);
        FlagBuilder.addFirst(builder, temp1);
        // The flag is a scalar. FlatBuffers leaves out a scalar equal to its schema default unless
        // forceDefaults is set, and readers then get the default back.
        FlagBuilder.addFlag(builder, requiredIntro);
        int refer = FlagBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static QuotaTable parseResultHeader(byte[] result) {
        ByteBuffer bb = ByteBuffer.wrap(result);
        QuotaTable quotaTable = QuotaTable.getRootAsQuotaTable(bb);
        // getRootAsQuotaTable reads only the root offset, so a malformed buffer shows itself here,
        // when the owner string is read. In that case the caught exception makes the method return
        // null instead of the table.
        try {
            String msg = new String(result);
            Log.v("MyCode", quotaTable.getOwner());
        } catch (IndexOutOfBoundsException | NullPointerException e) {
            quotaTable = null;
        }
        return quotaTable;
    }

    public static UserInfoRespBean parseUserInfo(ResultBean ret) {
        UserInfoRespBean resp = null;
        // Returns null for a null result. Otherwise it decodes the payload as a BoxInfoTable and
        // copies each accessor into the setter on the same line.
        if (ret != null) {
            ByteBuffer result = ret.getBufferData();
            BoxInfoTable boxInfoTable = BoxInfoTable.getRootAsBoxInfoTable(result);
            resp = new UserInfoRespBean();
            resp.setAccount(boxInfoTable.uuid());
            resp.setPhone(boxInfoTable.serialNum());
            resp.setEmail(boxInfoTable.name());
            resp.setWeChat(boxInfoTable.http());
            resp.setQQ(boxInfoTable.https());
            resp.setNick_Name(boxInfoTable.tcp());
            resp.setAvatar_URL(boxInfoTable.remark());
            resp.setCreate_Time(boxInfoTable.reg_id());
            resp.setLogin_Time(boxInfoTable.status());
            resp.setDevice(boxInfoTable.owner());
            resp.setIP(boxInfoTable.location());
            resp.setLocation(boxInfoTable.description());
            resp.setInit_Password(boxInfoTable.online()); /*初始密码标志*/
            resp.setInit_Box(boxInfoTable.autoSync());
            return resp;
        }
        return null;
    }

    /**
     * The smallest request: one caller string in the first PingBuilder slot.
     */
    public static byte[] buildSingleStringRequest(String str) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int temp = builder.createString(str);
        PingBuilder.start(builder);
        PingBuilder.addFirst(builder, temp);
        int refer = PingBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static byte[] buildPairRequest(String arg1, String arg2) {
        FlatBufferBuilder builder = new FlatBufferBuilder(1024);
        int uuid = builder.createString(arg1);
        int registerId = builder.createString(arg2);
        StatusBuilder.start(builder);
        // The first argument goes into the second slot and the second argument into the first, so
        // callers must pass them in that order.
        StatusBuilder.addSecond(builder, uuid);
        StatusBuilder.addFirst(builder, registerId);
        int refer = StatusBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static byte[] buildUploadRequest(String fileName, String checkSum, String fileSecret) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int temp1 = builder.createString(fileName);
        // checkSum and fileSecret arrive as Base64 text and are decoded to raw bytes before being
        // stored as FlatBuffers strings, so the request carries the bytes, not the text.
        // Base64.decode throws IllegalArgumentException on bad input. The name fills the first
        // slot, the secret the second and the checksum the third.
        int temp2 = builder.createString(ByteBuffer.wrap(Base64.decode(checkSum, Base64.DEFAULT)));
        int temp3 = builder.createString(ByteBuffer.wrap(Base64.decode(fileSecret, Base64.DEFAULT)));
        UploadTaskBuilder.start(builder);
        UploadTaskBuilder.addFirst(builder, temp1);
        UploadTaskBuilder.addThird(builder, temp2);
        UploadTaskBuilder.addSecond(builder, temp3);
        int refer = UploadTaskBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static BoxInfoBean parseBoxInfo(ResultBean ret) {
        BoxInfoBean info = null;
        // Returns the first FileIndexTable entry as a BoxInfoBean. It returns null when the
        // payload is absent, when the index is empty, or when any exception occurs, which is
        // printed and not rethrown. Unlike parseBoxBinding, it does not check the envelope's error
        // code.
        try {
            ByteBuffer result = ret.getBufferData();
            if (result != null) {
                FileIndexTable fit = FileIndexTable.getRootAsFileIndexTable(result);
                long totalSize = fit.getTotalSize();
                long len = fit.getCount();
                BlockInfoTable bit;
                if (len > 0) {
                    bit = fit.getEntry(0);
                    info = new BoxInfoBean(bit.getOffset(), bit.getLength(), bit.getChecksum(), bit.getEncoding(),
                            bit.getAlgorithm(), bit.getOwner(), bit.getLocation(), bit.getTag());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return info;
    }

    public static ResultBean parseResultBean(byte[] result) {
        ResultBean ret = null;
        // Maps the envelope fields in order: max files to module, used files to func, used bytes
        // to err, owner to msg, and expiry to buffer size. It returns null for null input. A
        // buffer that is too short and throws IndexOutOfBoundsException leaves a partly filled
        // bean instead of null.
        if (result != null) {
            try {
                ByteBuffer bb = ByteBuffer.wrap(result);
                ret = new ResultBean();
                QuotaTable qt = QuotaTable.getRootAsQuotaTable(bb);
                ret.setModule(qt.getMaxFiles());
                ret.setFunc(qt.getUsedFiles());
                ret.setErr(qt.getUsedBytes());
                ret.setMsg(qt.getOwner());
                ret.setBuff_Size(qt.getExpiry());
                ByteBuffer bufferData = qt.getToken();
                // The nested payload is carried as a ByteBuffer, which the payload parsers in this
                // class pass to their getRootAs calls.
                ret.setBufferData(bufferData);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    public static byte[] buildNameRequest(String arg1, String arg2) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int temp1 = builder.createString(arg1);
        int temp2 = builder.createString(arg2);
        LogBuilder.start(builder);
        // The second string is added before the first. Since each add targets its own slot, the
        // order does not change which value a reader finds in each slot.
        LogBuilder.addSecond(builder, temp2);
        LogBuilder.addFirst(builder, temp1);
        int refer = LogBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static BoxInfoBean parseFirstBoxInfo(byte[] data) {
        String msg = new String(data);
        // Decodes the envelope and the first index entry straight from raw bytes. Unlike
        // parseBoxInfo it catches nothing, so an exception from a malformed buffer reaches the
        // caller. It returns null when the index is empty.
        ResultBean ret = parseResultBean(data);
        ByteBuffer result = ret.getBufferData();
        msg = ret.getMsg();
        BoxInfoBean info = null;
        FileIndexTable fit = FileIndexTable.getRootAsFileIndexTable(result);
        long totalSize = fit.getTotalSize();
        long len = fit.getCount();
        BlockInfoTable bit;
        if (len > 0) {
            bit = fit.getEntry(0);
            info = new BoxInfoBean(bit.getOffset(), bit.getLength(), bit.getChecksum(), bit.getEncoding(),
                    bit.getAlgorithm(), bit.getOwner(), bit.getLocation(), bit.getTag());
        }
        return info;
    }

    public static byte[] buildPathRequest(String arg1, String arg2) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int temp1 = builder.createString(arg1);
        int temp2 = builder.createString(arg2);
        // ResultBuilder table with arg1 in the first slot and arg2 in the second.
        ResultBuilder.start(builder);
        ResultBuilder.addSecond(builder, temp2);
        ResultBuilder.addFirst(builder, temp1);
        int refer = ResultBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static List<FileBean> parseFileList(byte[] data) {
        ByteBuffer result = ByteBuffer.wrap(data);

        List<FileBean> list = new ArrayList<>();
        // Builds one FileBean per BoxDetailList item when the code is 0. A nonzero code is logged
        // and gives an empty list, so the result is never null.
        BindingResponse bindingResponse = BindingResponse.getRootAsBindingResponse(result);
        int errorCode = bindingResponse.code();
        String msg = bindingResponse.message();
        if (errorCode == 0) {
            /** boxDetailList **/
            BoxDetailList boxDetailList = (BoxDetailList) bindingResponse.payload(new BoxDetailList());
            int len = boxDetailList.itemCount();
            for (int i = 0; i < len; i++) {
                BoxDetail info = boxDetailList.item(i);
                // reg_id and status are narrowed with int casts, which drops high bits when a
                // value is outside int range. ip is the decimal text of serial_number. The two "0"
                // strings and the two trailing 0 arguments are fixed values passed to FileBean.
                int regId = (int) info.reg_id();
                String uuid = info.uuid();
                int status = (int) info.status();
                long lastConnectTime = info.lastConnect_time();
                String ip = String.valueOf(info.serial_number());
                long totalCapacity = info.total_capacity();
                int accessType = info.device_type();
                long avaiable = info.used_capacity();
                long rootNum = info.last_connect_time();
                long fileCount = info.files();
                int folderCount = info.folders();
                boolean online = info.online();
                int itemErrorCode = info.error_code();
                int progress = info.progress();
                list.add(new FileBean(regId, uuid, status, lastConnectTime, "0", ip, totalCapacity, accessType,
                        rootNum, avaiable, "0", progress, online, itemErrorCode, folderCount, fileCount , 0, 0));
            }
        }
        else LogUtil.debug("返回错误码，errorCode=" + errorCode + "    msg:" + msg);
        return list;
    }


    public static byte[] buildShareRequest(String arg1, String arg2) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int temp1 = builder.createString(arg1);
        int temp2 = builder.createString(arg2);
        // AckBuilder table with arg1 in the first slot and arg2 in the second.
        AckBuilder.start(builder);
        AckBuilder.addFirst(builder, temp1);
        AckBuilder.addSecond(builder, temp2);
        int refer = AckBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static BoxEventQueryResult parseBoxEvents(byte[] result) {
        BoxEventQueryResult queryResult = new BoxEventQueryResult();
        ByteBuffer byteBuffer = ByteBuffer.wrap(result);
        BindingResponse bindingResponse = BindingResponse.getRootAsBindingResponse(byteBuffer);
        int errorCode = bindingResponse.code();
        String msg = bindingResponse.message();

        // The code and message are set whatever the outcome. The two lists below are set only when
        // the code is 0; otherwise they keep whatever BoxEventQueryResult's constructor gives
        // them.
        queryResult.errorCode = errorCode;
        queryResult.msg = msg;

        List<T_BoxEventGroup> eventGroupList = new ArrayList<T_BoxEventGroup>();
        List<T_BoxEvent> boxEventList = new ArrayList<T_BoxEvent>();

        if (errorCode == 0) {
            BoxTable boxTable = (BoxTable) bindingResponse.payload(new BoxTable());
            int recordCount = boxTable.recordCount();
            int unitCount = boxTable.boxUsageCount();
            // Each BoxRecord becomes a T_BoxEventGroup built from its created time, name, size and
            // count.
            for (int i = 0; i < recordCount; i++) {
                BoxRecord boxRecord = boxTable.record(i);
                long createdAt = boxRecord.created_at();
                String devId = boxRecord.name();
                long size = boxRecord.size();
                int status = boxRecord.count();
                eventGroupList.add(new T_BoxEventGroup(createdAt, devId, size, status));
            }


            // BoxUsage fields go to T_BoxEvent by position: capacity becomes the creation time,
            // used the size, free the access time, and path the MIME type.
            for (int i = 0; i < unitCount; i++) {
                BoxUsage boxUsage = boxTable.boxUsage(i);
                long offset = boxUsage.offset();
                long length = boxUsage.length();
                long createdAt = boxUsage.capacity();
                long size = boxUsage.used();
                long accessAt = boxUsage.free();
                String mimeType = boxUsage.path();
                boxEventList.add(new T_BoxEvent(offset, length, createdAt, size, accessAt, mimeType));
            }

            queryResult.mBoxEventGroupList = eventGroupList;
            queryResult.mBoxEventList = boxEventList;
        }

        return queryResult;
    }

    /**
     * arg2 always fills the first slot. arg1 is added to the second slot only when
     * TextUtils.isEmpty is false, which means it is neither null nor empty. A non-null arg1 still
     * has its string written into the buffer in either case.
     */
    public static byte[] buildOptionalRequest(String arg1, String arg2) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        // Offset 0 for a null arg1 is never used, because the isEmpty check below skips adding the
        // second slot in that case.
        int temp1 = arg1 == null ? 0 : builder.createString(arg1);
        int temp2 = builder.createString(arg2);
        CommandBuilder.start(builder);
        CommandBuilder.addFirst(builder, temp2);
        if (!TextUtils.isEmpty(arg1)) {
            CommandBuilder.addSecond(builder, temp1);
        }
        int refer = CommandBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    public static byte[] buildIdRequest(String deviceId, String shareId) {
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int temp1 = builder.createString(deviceId);
        int temp2 = builder.createString(shareId);
        ShareLinkBuilder.start(builder);
        // shareId goes into the first slot and deviceId into the second, the reverse of the
        // parameter order.
        ShareLinkBuilder.addFirst(builder, temp2);
        ShareLinkBuilder.addSecond(builder, temp1);
        int refer = ShareLinkBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

    /**
     * 远程登录
     */
    public static byte[] login(String phone, String whmccId, String password) {
        // Slots hold the password first, then the phone, whmccId, the fixed "android", and the
        // device id fifth.
        FlatBufferBuilder builder = new FlatBufferBuilder();
        int temp1 = builder.createString(phone);
        int temp2 = builder.createString(whmccId);
        int temp3 = builder.createString(password);
        int temp4 = builder.createString("android");
        // Passing the current activity also stores it for generateDeviceId. If the activity is
        // null, DeviceIdProvider falls back to the application context. The id is taken from the
        // cache when one is already held.
        int temp5 = builder.createString(DeviceIdProvider.getDeviceId(RalleRexApplication.currentActivity));
        UserProfileBuilder.start(builder);
        UserProfileBuilder.addFifth(builder, temp5);
        UserProfileBuilder.addFirst(builder, temp3);
        UserProfileBuilder.addSecond(builder, temp1);
        UserProfileBuilder.addThird(builder, temp2);
        UserProfileBuilder.addFourth(builder, temp4);
        int refer = UserProfileBuilder.end(builder);
        builder.finish(refer);
        return builder.sizedByteArray();
    }

}
