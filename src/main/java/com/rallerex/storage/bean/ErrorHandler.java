/*
 * Maps numeric error codes from the remote server, the box server and the app, or a caught
 * exception, to a localized message and shows it as a short toast. A caller wraps the failure in
 * an ErrorMessage, choosing the code family with ErrorType, then passes it to handleErrorMessage.
 * That method resolves the text on the calling thread through localizedErrorString and posts the
 * toast to the main thread through the shared static handler. Code families overlap in value (20
 * is a remote unsupported-function code and a box database code), so the ErrorType, not the number
 * alone, decides which table is read. Codes with no mapped message, and exceptions of unlisted
 * types, fall back to the unknown-error string.
 */
package com.rallerex.storage.bean;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.rallerex.storage.RalleRexApplication;
import com.rallerex.storage.R;

import java.io.IOException;
import java.net.SocketTimeoutException;

import org.json.JSONException;

public class ErrorHandler {
	/**
	 * Remote-server codes, read when an ErrorMessage has type REMOTE_SERVER. Success, 0, has no
	 * message of its own in localizedErrorString, so wrapping it still ends at the unknown-error
	 * string.
	 */
	public static final int kFSRemoteServerErrorSuccess                      = 0;
    public static final int kFSRemoteServerErrorSuccessNoPassword            = 10;
    public static final int kFSRemoteServerErrorUnsupportedModuleFunc        = 20;
    public static final int kFSRemoteServerErrorNoBinaryData                 = 100;
    public static final int kFSRemoteServerErrorInternal                     = 500;
    public static final int kFSRemoteServerErrorFail                         = 400;
    /**
     * No case in localizedErrorString matches -1, so it resolves to the unknown-error string.
     * FSResponse also starts its error code at -1 and keeps that value when a body can't be
     * parsed.
     */
    public static final int kFSRemoteServerErrorInvalid                      = -1;
    public static final int kFSRemoteServerErrorDataBase                     = 501;
    public static final int kFSRemoteServerErrorPleaseRegister               = 925;
    public static final int kFSRemoteServerErrorPleaseLogin                  = 331;
    public static final int kFSRemoteServerErrorErrorParams                  = 101;
    public static final int kFSRemoteServerErrorErrorFileNotAllow            = 102;

    /**
     * 1101 and kFSRemoteServerErrorAccountNotExist (1001) share one case block, so both show the
     * same account-missing message.
     */
    public static final int kFSRemoteServerErrorUserNotExist                 = 1101;
    public static final int kFSRemoteServerErrorDeviceNotFound               = 1105;
    public static final int kFSRemoteServerErrorModifyTimeFull               = 1111;
    public static final int kFSRemoteServerErrorBoxNotExist                  = 200;
    public static final int kFSRemoteServerErrorBoxAlreadyBind               = 201;
    public static final int kFSRemoteServerErrorDeviceNotExist               = 202;
    public static final int kFSRemoteServerErrorLoginTokenNotExist           = 203;
    public static final int kFSRemoteServerErrorDecryptUserTokenFailed       = 204;
    public static final int kFSRemoteServerErrorLoginTokenVerifiedFailed     = 205;
    public static final int kFSRemoteServerErrorDecryptSerialSignatureFailed = 206;
    public static final int kFSRemoteServerErrorboxSerialSignatureVerifiedFailed = 207;
    public static final int kFSRemoteServerErrorDecryptBoxSessionKeyFailed   = 208;
    public static final int kFSRemoteServerErrorBoxNotBindingWithCurrentUser = 209;
    public static final int kFSRemoteServerErrorGetNgrokAccountFailed        = 210;
    public static final int kFSRemoteServerErrorIdentifyCodeFailed           = 211;
    public static final int kFSRemoteServerErrorUserNoBindingPhone           = 212;
    public static final int kFSRemoteServerErrorUserForgetPasswordNotVerified = 213;
    public static final int kFSRemoteServerErrorUserBindBox                   = 214; // users has already bind a box
    
    public static final int kFSRemoteServerErrorSMSBusinessLimitControl   = 250;
    public static final int kFSRemoteServerErrorSMSTypeError              = 251;

    public static final int kFSRemoteServerErrorWrongPassword             = 1002;
    public static final int kFSRemoteServerErrorAccountNotExist           = 1001;
    public static final int kFSRemoteServerErrorAccountExist              = 1003;
    /**
     * Equal to kFSRemoteServerErrorFail, so a switch cannot tell the two apart;
     * localizedErrorString returns the failed-registration message for both, whichever constant
     * the caller used.
     */
    public static final int kFSRemoteServerErrorAdminInactive             = 400;
    /**
     * 1102 has no case in localizedErrorString, so it resolves to the unknown-error string.
     */
    public static final int kFSRemoteServerErrorBoxNotRegister            = 1102;
    public static final int kFSRemoteServerErrorRemoteNoSuchBox           = 308;

    /**
     * Box-management results run from 100001 to 100019. The values 100001 to 100003 are reused by
     * the local storage and image codes further down, so the number alone does not say which one
     * was meant.
     */
    public static final int kFSRemoteServerErrorAddBoxFail                = 100001;
    public static final int kFSRemoteServerErrorAddBoxExist               = 100002;
    public static final int kFSRemoteServerErrorUpdateBoxInfoFail         = 100003;
    public static final int kFSRemoteServerErrorRemoveBackupBoxFail       = 100004;

    public static final int kFSRemoteServerErrorAssignBoxFail             = 100005;
    public static final int kFSRemoteServerErrorBoxAssignNotEnough_box    = 100006;
    public static final int kFSRemoteServerErrorBoxAlreadyAssigned        = 100007;
    public static final int kFSRemoteServerErrorGetBackupBoxFail          = 100008;
    public static final int kFSRemoteServerErrorBoxUUIDInvalid            = 100009;
    public static final int kFSRemoteServerErrorUpdateBoxOnlineFail            = 100010;
    public static final int kFSRemoteServerErrorEnableBackupFail          = 100011;
    // box registering with serial number
    public static final int kFSRemoteServerErrorBoxSerialNumInvalid          = 100012;
    public static final int kFSRemoteServerErrorBoxSerialSignNotMatch          = 100013;
    public static final int kFSRemoteServerErrorSerialAlreadyExisted   = 100014;
    //nodeID 
    public static final int kFSRemoteServerErrorNodeIDNotExisted         = 100015;
    public static final int kFSRemoteServerErrorNodeAccessKeyInvalid         = 100016;
    public static final int kFSRemoteServerErrorNodeIDNotMatch         = 100017;
    
    public static final int kFSRemoteServerErrorNoPeerInfo        = 100018;
    public static final int kFSRemoteServerErrorDSTNodeNotOnline        = 100019;

    /**
     * Neither 401 nor 402 has a case in localizedErrorString, so both resolve to the unknown-error
     * string.
     */
    public static final int kFSRemoteServerErrorWriteFirmwareFailed                 = 401;
    public static final int kFSRemoteServerErrorWriteFirmwareVersionFailed          = 402;



/**
 * Same numbers as kFSRemoteServerErrorAddBoxFail, AddBoxExist and UpdateBoxInfoFail. Wrapped with
 * the one-argument ErrorMessage constructor, which picks REMOTE_SERVER, these show the add-box,
 * box-exists and update-box messages. For example, 100001 becomes the add-box-failed text.
 */
public static final int kErrorDiskSpaceStorageCode = 100001;
public static final int kErrorSaveImageCode = 100002;
public static final int kErrorPHAssetResourceNotExists = 100003;

/**
 * Selects which code table localizedErrorString reads. COMMON has no branch there and the
 * APP_INTERNAL branch maps no code, so with the constructors shown both always end at the
 * unknown-error string.
 */
public static enum ErrorType {
    COMMON, REMOTE_SERVER, BOX_SERVER, APP_INTERNAL
}
/**
 * App-side codes from 10000 to 10080. None of them equals any case label in either table, so each
 * resolves to the unknown-error string under any ErrorType.
 */
public static final int kFSAppErrorUnknown                    = 10000;
public static final int kFSAppErrorInvalidParam               = 10001;
public static final int kFSAppErrorHandlingNetwork            = 10002;
public static final int kFSAppErrorHandleNetworkTooFrequent   = 10003;
public static final int kFSAppErrorUpdatingGlobalFileInfo     = 10004;
public static final int kFSAppErrorUpdateGlobalFileInfoTooFrequent  = 10005;
public static final int kFSAppErrorTCPTimeout                 = 10006;
public static final int kFSAppErrorTCPDisconnected            = 10007;
public static final int kFSAppErrorBoxBindNeedInitial         = 10008;
public static final int kFSAppErrorBoxBindNoBox               = 10009;
public static final int kFSAppErrorHandleNetworkIgnoreRemoteMode = 10010;
public static final int kFSAppErrorHandleNetworkUnknownNetworkConnect = 10011;
public static final int kFSAppErrorHandleNetworkNotAllowRemoteConnect = 10012;
public static final int kFSAppErrorHandleNetworkInvalidRemoteURL = 10013;
public static final int kFSAppErrorHandleNetworkInvalidLocalIP   = 10014;
public static final int kFSAppErrorHandleNetworkLogout           = 10015;
public static final int kFSAppErrorUpdatingCurrentDeviceFileInfo = 10016;
public static final int kFSAppErrorUpdateCurrentDeviceFileInfoTooFrequent = 10017;
public static final int kFSAppErrorUploadCreateRequestFailed = 10031;
public static final int kFSAppErrorInvoking = 10040;
public static final int kFSAppErrorDataSource = 10050;
public static final int kFSAppErrorDataSourceHasNoMore = 10051;
public static final int kFSAppErrorFlatbuffers = 10060;
public static final int kFSAppErrorDatabase = 10070;
public static final int kFSAppErrorTransferOnlyTransferViaWiFi = 10080;

/**
 * Box-server codes, read when the type is BOX_SERVER. As in the remote table, 0 has no message and
 * ends at the unknown-error string. 20 here means a database error, while 20 in the remote table
 * means an unsupported function.
 */
public static final int kFSBoxServerErrorSuccess                      = 0;
public static final int kFSBoxServerErrorParameter                    = 1;
public static final int kFSBoxServerErrorNoSupport                    = 2;
public static final int kFSBoxServerErrorInconsistent                 = 3;
public static final int kFSBoxServerErrorInvalidParam                 = 17;
public static final int kFSBoxServerErrorInside                       = 18;
public static final int kFSBoxServerErrorNonExistent                  = 19;
public static final int kFSBoxServerErrorDatabase                     = 20;
public static final int kFSBoxServerErrorFile                         = 21;
public static final int kFSBoxServerErrorInvalidPath                  = 22;
public static final int kFSBoxServerErrorExistentPath                 = 23;


    
    

    /**
     * Bound to the main looper when the class loads, so the toast posted by handleErrorMessage
     * runs on the UI thread whatever thread the caller is on.
     */
    static Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Holds either an exception or a code with its family. Each constructor fills only one side
     * and leaves the other null or 0. Nothing changes the fields after construction.
     */
    public static class ErrorMessage {
        private ErrorType mErrorType;
        private int mErrorCode;
        private Exception mException;

        /**
         * Leaves the type null and the code 0, so no code table runs and only the exception's
         * class picks the message.
         */
        public ErrorMessage(Exception exception) {
            mException = exception;
        }

        /**
         * Needed for box-server and app codes, since the one-argument constructor always reads the
         * remote table and the values overlap.
         */
        public ErrorMessage(int errorCode, ErrorType errorType) {
            mErrorCode = errorCode;
            mErrorType = errorType;
        }

        /**
         * Defaults to the remote table. For example, new ErrorMessage(1002) resolves to the
         * invalid-password message.
         */
        public ErrorMessage(int errorCode) {
            mErrorCode = errorCode;
            mErrorType = ErrorType.REMOTE_SERVER;
        }

        /**
         * Picks a string resource id in two stages: first from the table chosen by mErrorType,
         * then overwritten by the exception's class if one is held. An id still 0 after both
         * stages becomes the unknown-error string. The text is looked up through the static
         * RalleRexApplication.appContext rather than any caller context.
         */
        public String localizedErrorString() {
            // 0 stands for no match. Android never assigns 0 as a resource id, so the final check
            // can tell an unmatched code from a mapped one.
            int stringResId = 0;

            if (mErrorType == ErrorType.REMOTE_SERVER) {
                switch (mErrorCode) {
                    // Leaves the id at 0, so success ends at the unknown-error string.
                    case kFSRemoteServerErrorSuccess:
                        break;
                    case kFSRemoteServerErrorSuccessNoPassword:
                        stringResId = R.string.err_remote_server_register_success_no_password;
                        break;
                    case kFSRemoteServerErrorUnsupportedModuleFunc:
                        stringResId = R.string.error_remote_server_unsupported;
                        break;
                    case kFSRemoteServerErrorNoBinaryData:
                        stringResId = R.string.error_remote_no_binary_data;
                        break;
                    case kFSRemoteServerErrorInternal:
                        stringResId = R.string.error_remote_internal;
                        break;
                    // Also reached by kFSRemoteServerErrorAdminInactive, which has the same value,
                    // 400.
                    case kFSRemoteServerErrorFail:
                        stringResId = R.string.err_remote_server_register_failed;
                        break;
                    case kFSRemoteServerErrorPleaseRegister:
                        stringResId = R.string.err_remote_server_register_please_register_first;
                        break;
                    case kFSRemoteServerErrorPleaseLogin:
                        stringResId = R.string.err_remote_server_register_please_login_first;
                        break;
                    case kFSRemoteServerErrorDataBase:
                        stringResId = R.string.err_remote_server_register_database_error;
                        break;
                    case kFSRemoteServerErrorErrorParams:
                        stringResId = R.string.err_remote_server_params;
                        break;
                    case kFSRemoteServerErrorErrorFileNotAllow:
                        stringResId = R.string.err_remote_server_file_not_allow;
                        break;

                    // 1001 and 1101 fall through to one assignment.
                    case kFSRemoteServerErrorAccountNotExist:
                    case kFSRemoteServerErrorUserNotExist:
                        stringResId = R.string.err_remote_server_register_account_not_existent;
                        break;

                    case kFSRemoteServerErrorWrongPassword:
                        stringResId = R.string.err_remote_server_register_password_invalid;
                        break;

                    case kFSRemoteServerErrorDeviceNotFound:
                        stringResId = R.string.err_remote_server_register_device_no_found;
                        break;

                    case kFSRemoteServerErrorModifyTimeFull:
                        stringResId = R.string.err_remote_server_register_modify_time_full;
                        break;

                    case kFSRemoteServerErrorBoxNotExist:
                        stringResId = R.string.err_remote_server_register_box_not_exist;
                        break;

                    case kFSRemoteServerErrorBoxAlreadyBind:
                        stringResId = R.string.err_remote_server_register_box_already_bind;
                        break;

                    case kFSRemoteServerErrorDeviceNotExist:
                        stringResId = R.string.err_remote_server_register_device_not_existent;
                        break;

                    case kFSRemoteServerErrorLoginTokenNotExist:
                        stringResId = R.string.err_remote_server_register_not_existent;
                        break;

                    case kFSRemoteServerErrorDecryptUserTokenFailed:
                        stringResId = R.string.err_remote_server_register_decrypt_token_failed;
                        break;

                    case kFSRemoteServerErrorLoginTokenVerifiedFailed:
                        stringResId = R.string.err_remote_server_register_login_token_verify_failed;
                        break;

                    case kFSRemoteServerErrorDecryptSerialSignatureFailed:
                        stringResId = R.string.err_remote_server_register_decrypt_serial_sign_failed;
                        break;

                    case kFSRemoteServerErrorboxSerialSignatureVerifiedFailed:
                        stringResId = R.string.err_remote_server_register_serial_sign_verify_failed;
                        break;

                    case kFSRemoteServerErrorDecryptBoxSessionKeyFailed:
                        stringResId = R.string.err_remote_server_register_decrypt_session_failed;
                        break;

                    case kFSRemoteServerErrorBoxNotBindingWithCurrentUser:
                        stringResId = R.string.err_remote_server_register_box_not_binding_with_current_user;
                        break;

                    case kFSRemoteServerErrorGetNgrokAccountFailed:
                        stringResId = R.string.err_remote_server_register_fetch_remote_account_falied;
                        break;

                    case kFSRemoteServerErrorIdentifyCodeFailed:
                        stringResId = R.string.err_remote_server_register_identify_code_falied;
                        break;

                    case kFSRemoteServerErrorUserNoBindingPhone:
                        stringResId = R.string.err_remote_server_register_user_no_bind_phone;
                        break;

                    case kFSRemoteServerErrorUserForgetPasswordNotVerified:
                        stringResId = R.string.err_remote_server_register_forget_password_not_verified;
                        break;

                    case kFSRemoteServerErrorUserBindBox:
                        stringResId = R.string.err_remote_server_register_bind_box_failed;
                        break;
                        
                    case kFSRemoteServerErrorSMSBusinessLimitControl:
                        stringResId = R.string.err_remote_server_register_sms_business_limit;
                        break;
                    case kFSRemoteServerErrorSMSTypeError:
                        stringResId = R.string.err_remote_server_register_sms_type_error;
                        break;

                    case kFSRemoteServerErrorAccountExist:
                        stringResId = R.string.err_remote_server_register_account_exists;
                        break;

                    case kFSRemoteServerErrorAddBoxFail:
                        stringResId = R.string.err_remote_server_box_add_box_failed;
                        break;

                    case kFSRemoteServerErrorAddBoxExist:
                        stringResId = R.string.err_remote_server_box_exists;
                        break;

                    case kFSRemoteServerErrorUpdateBoxInfoFail:
                        stringResId = R.string.err_remote_server_box_update_info_failed;
                        break;

                    case kFSRemoteServerErrorRemoveBackupBoxFail:
                        stringResId = R.string.err_remote_server_box_delete_backup_box_failed;
                        break;

                    case kFSRemoteServerErrorAssignBoxFail:
                        stringResId = R.string.err_remote_server_box_assign_backup_box_failed;
                        break;

                    case kFSRemoteServerErrorBoxAssignNotEnough_box:
                        stringResId = R.string.err_remote_server_box_no_enough_box;
                        break;

                    case kFSRemoteServerErrorBoxAlreadyAssigned:
                        stringResId = R.string.err_remote_server_box_already_assigned;
                        break;

                    case kFSRemoteServerErrorGetBackupBoxFail:
                        stringResId = R.string.err_remote_server_box_get_backup_box_failed;
                        break;

                    case kFSRemoteServerErrorBoxUUIDInvalid:
                        stringResId = R.string.err_remote_server_box_uuid_invalid;
                        break;

                    case kFSRemoteServerErrorUpdateBoxOnlineFail:
                        stringResId = R.string.err_remote_server_update_box_on_line;
                        break;

                    case kFSRemoteServerErrorEnableBackupFail:
                        stringResId = R.string.err_remote_server_enable_backup_fail;
                        break;

                    case kFSRemoteServerErrorRemoteNoSuchBox:
                        stringResId = R.string.err_remote_server_register_remote_no_such_box;
                        break;

                    case kFSRemoteServerErrorBoxSerialNumInvalid:
                        stringResId = R.string.err_remote_server_box_serial_invalid;
                        break;
                    case kFSRemoteServerErrorBoxSerialSignNotMatch:
                        stringResId = R.string.err_remote_server_box_serial_sign_not_match;
                        break;
                    case kFSRemoteServerErrorSerialAlreadyExisted:
                        stringResId = R.string.err_remote_server_box_serial_exists;
                        break;

                    case kFSRemoteServerErrorNodeIDNotExisted:
                        stringResId = R.string.err_remote_server_node_id_not_existed;
                        break;
                    case kFSRemoteServerErrorNodeAccessKeyInvalid:
                        stringResId = R.string.err_remote_server_node_access_key_invalid;
                        break;
                    case kFSRemoteServerErrorNodeIDNotMatch:
                        stringResId = R.string.err_remote_server_node_id_not_match;
                        break;

                    case kFSRemoteServerErrorNoPeerInfo:
                        stringResId = R.string.err_remote_server_no_peer_info;
                        break;
                    case kFSRemoteServerErrorDSTNodeNotOnline:
                        stringResId = R.string.err_remote_server_dest_node_offline;
                        break;

                    // Unlisted remote codes such as -1, 401, 402 and 1102 keep id 0.
                    default:
                        break;
                }
            }
            else if (mErrorType == ErrorType.BOX_SERVER)
            {


                // Same pattern for box-server codes, where 0 again leaves the id unset.
                switch (mErrorCode) {
                    case kFSBoxServerErrorSuccess:
                        break;
                    case kFSBoxServerErrorParameter:
                        stringResId = R.string.err_box_server_error_parameters;
                        break;
                    case kFSBoxServerErrorNoSupport:
                        stringResId = R.string.err_box_server_not_support;
                        break;
                    case kFSBoxServerErrorInconsistent:
                        stringResId = R.string.err_box_server_inconsistent;
                        break;

                    case kFSBoxServerErrorInvalidParam:
                        stringResId = R.string.err_box_server_invalid_paramters;
                        break;
                    case kFSBoxServerErrorInside:
                        stringResId = R.string.err_box_server_internal;
                        break;
                    case kFSBoxServerErrorNonExistent:
                        stringResId = R.string.err_box_server_not_existent;
                        break;
                    case kFSBoxServerErrorDatabase:
                        stringResId = R.string.err_box_server_database;
                        break;
                    case kFSBoxServerErrorFile:
                        stringResId = R.string.err_box_server_file;
                        break;
                    case kFSBoxServerErrorInvalidPath:
                        stringResId = R.string.err_box_server_invalid_path;
                        break;
                    case kFSBoxServerErrorExistentPath:
                        stringResId = R.string.err_box_server_existent_path;
                        break;

                    // Codes other than 1 to 3 and 17 to 23 keep id 0.
                    default:
                        break;
                }
            }else if (mErrorType == ErrorType.APP_INTERNAL){
                // The switch has only a default, so every APP_INTERNAL code keeps id 0.
                switch (mErrorCode) {

                    default:
                        break;
                }
            }


            // Runs after the code tables and overwrites their result. Only the Exception
            // constructor sets mException, and it leaves the type null, so the two stages never
            // both pick an id.
            if (null != mException ) {
                // SocketTimeoutException is a subclass of IOException, so it has to be tested
                // first or timeouts would get the generic network message.
                if (mException instanceof SocketTimeoutException) {
                    stringResId = R.string.net_timeout;
                } else if (mException instanceof IOException) {
                    stringResId = R.string.net_err;
                } else if (mException instanceof JSONException) {
                    // org.json's JSONException is not an IOException, so parse failures reach this
                    // branch and not the network one.
                    stringResId = R.string.parse_json_error;
                } else if (mException instanceof IndexOutOfBoundsException) {
                    // Gives the same string as the fallback. Any other exception type leaves the
                    // id at 0 and ends there too.
                    stringResId = R.string.error_unknow;
                }
            }

            // Covers success codes, unmapped codes, unlisted exceptions and the COMMON and
            // APP_INTERNAL types.
            if (stringResId == 0) {
                stringResId = R.string.error_unknow;
            }

            // Looked up through the static RalleRexApplication.appContext, not a context passed in
            // by the caller.
            return RalleRexApplication.appContext.getString(stringResId);
        }
    }


    /**
     * Resolves the text on the caller's thread, then posts only the toast to the main looper.
     * Toast.makeText needs a thread with a Looper, which the posted Runnable always has. The
     * Runnable holds context until it runs. A null errorMessage throws here, before anything is
     * posted.
     */
    public static void handleErrorMessage(final Context context, final ErrorMessage errorMessage) {
        final String message = errorMessage.localizedErrorString();
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Runs later on the main thread and uses the text already resolved, so the posted
                // work does no resource lookup.
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
