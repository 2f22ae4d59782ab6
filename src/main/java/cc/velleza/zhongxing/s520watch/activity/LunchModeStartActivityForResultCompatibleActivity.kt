/*
 * Runs a contact-pick request for callers that cannot receive an activity result themselves, and
 * hands the outcome back through a callback. startCommand stores the Command in the shared
 * Commands map under its key and starts this activity with that key as the "Command" extra.
 * onCreate looks the command up again and launches the system contact picker with the command's
 * requestCode. onActivityResult matches that code, getSystemContact reads the picked contact's
 * name and first usable number, and handleResult delivers them and removes the map entry. Unknown
 * or unsupported keys finish the activity at once.
 */
package cc.velleza.zhongxing.s520watch.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.os.Build
import android.os.Bundle
import android.provider.ContactsContract
import android.support.v4.content.CursorLoader
import android.text.TextUtils

/**
 *  命令模式的中转Activity。
 */
class LunchModeStartActivityForResultCompatibleActivity : BaseActivity() {

    /**
     * Pairs a map key with the callback that receives the result; the key also decides the request
     * code and which action onCreate starts.
     */
    class Command(val key: String, val callback: Callback) {
        /**
         * 请求码取键名散列值的低16位
         */
        val requestCode: Int by lazy { Math.abs(key.hashCode()) and 0x0000FFFF }
        /**
         * When called from handleResult, data holds the "LinkName" and "Phone" strings of the
         * picked contact.
         */
        interface Callback {
            fun onResult(key: String, data: Bundle?): Unit
        }
    }

    companion object {
        /**
         * Shared by all instances and keyed by Command.key; registering a second command with the
         * same key replaces the first.
         */
        val Commands = java.util.HashMap<String, Command>()
        val Command_GetSystemContact = "Command_GetSystemContact"

        fun startCommand(context: Context?, command: Command?) {
            if (command != null && context != null) {
                Commands.put(command.key, command)
                // Only the key travels in the Intent, not the command object, so the map entry
                // must still be there when onCreate and the result run.
                val mIt = Intent(context, LunchModeStartActivityForResultCompatibleActivity::class.java)
                mIt.putExtra("Command", command.key)
                context.startActivity(mIt)
            }
        }
    }

    var commandKey: String? = null
    var command: Command? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        commandKey = intent.getStringExtra("Command")
        // A missing extra gives a null key and a null lookup, which ends in finish().
        command = Commands[commandKey]
        if (command != null) {
            if (commandKey == Command_GetSystemContact) {
                val intent = Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI)
                startActivityForResult(intent, command!!.requestCode)
            }else{
                finish()
            }
        } else {
            finish()
        }
    }

    override fun initViews() {
        TODO("not implemented")
    }

    override fun registerListeners() {
        TODO("not implemented")
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // 请求码为键名的散列值
        if (command != null && command!!.requestCode == requestCode) {
            if (commandKey == Command_GetSystemContact) {
                getSystemContact(resultCode,data)
            }
            finish()
        }
    }

    private fun getSystemContact(resultCode: Int, data: Intent?) {
        data ?: return
        if (resultCode == Activity.RESULT_OK) {
            val uri = data.data
            var cursor: Cursor?
            if (Build.VERSION.SDK_INT < 11) {
                cursor = managedQuery(uri, null, null, null, null)
            } else {
                cursor = CursorLoader(this, uri, null, null, null, null).loadInBackground()
            }
            var phone: String
            if (cursor != null && cursor.moveToFirst()) {
                val displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME))
                val hasPhone = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.HAS_PHONE_NUMBER))
                val contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID))
                phone = ""
                //有电话
                if (hasPhone == "1") {
                    var phones = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id=" + contactId, null, null)
                    if (phones != null) {
                        // Takes the first number that is non-empty after cleaning; e.g. "+1 (555)
                        // 010-99" becomes "+155501099" and ends the loop, while a value of only
                        // spaces or dashes becomes empty and the loop goes on.
                        while (phones.moveToNext()) {
                            phone = phones.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER))
                            if (TextUtils.isEmpty(phone)) {
                                continue
                            }
                            phone = phone.replace(Regex("[^0-9+]"), "")
                            if (!TextUtils.isEmpty(phone)) {
                                break
                            }
                        }
                        // The callback runs only when both a number and a display name were found;
                        // otherwise the activity finishes without calling it.
                        if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(displayName)) {
                            var mBundle = Bundle()
                            mBundle.putString("LinkName",displayName)
                            mBundle.putString("Phone",phone)
                            handleResult(command,mBundle)
                        }
                        phones.close()
                    }
                }
            }
            if (Build.VERSION.SDK_INT >= 11) {
                cursor?.close()
            }
        }
    }

    private fun handleResult(command: Command?,data: Bundle?) {
        // The entry is fetched again by commandKey, so the callback comes from the map rather than
        // from the argument.
        val registeredCommand = Commands[commandKey]
        if (registeredCommand != null) {
            val callback = registeredCommand.callback
            if (callback != null) {
                // A callback that is an Activity already finishing gets no result, and this return
                // comes before the map entry is removed.
                if (callback is android.app.Activity && callback.isFinishing) return
                callback.onResult(registeredCommand.key,data)
            }
        }
        Commands.remove(commandKey)
    }
}
