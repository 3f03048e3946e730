// Stand-in for the cn.cqut sortlistview contact list: reads contacts, phone numbers and email addresses
// through the contacts provider.
package cn.cqut.sortlistview;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every query returns an empty list when the provider refuses (no READ_CONTACTS) or fails.
 */
public class ContactsUtils {
    private static final String TAG = "ContactsUtils";
    private static ContactsUtils instance;

    private final Context context;

    private ContactsUtils(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized ContactsUtils getInstance(Context context) {
        if (instance == null) {
            instance = new ContactsUtils(context);
        }
        return instance;
    }

    public List<String> getContactsPhones(String contactId) {
        return queryData(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID, contactId);
    }

    public List<String> getContactsEmailss(String contactId) {
        return queryData(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                ContactsContract.CommonDataKinds.Email.ADDRESS,
                ContactsContract.CommonDataKinds.Email.CONTACT_ID, contactId);
    }

    /**
     * All contacts with a display name, each with its phones and emails; with emailOnly only the
     * contacts that have an email address, else only those with a phone number.
     */
    public List<SortModel> getContacts(boolean emailOnly) {
        Map<Long, SortModel> contacts = new LinkedHashMap<>();
        ContentResolver resolver = context.getContentResolver();
        String[] projection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME};
        try (Cursor cursor = resolver.query(ContactsContract.Contacts.CONTENT_URI, projection, null, null, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String name = cursor.getString(1);
                if (TextUtils.isEmpty(name)) {
                    continue;
                }
                SortModel model = new SortModel();
                model.setContactId(cursor.getLong(0));
                model.setName(name);
                contacts.put(model.getContactId(), model);
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "contacts query failed: " + e.getMessage());
            return new ArrayList<>();
        }
        List<SortModel> result = new ArrayList<>();
        for (SortModel model : contacts.values()) {
            String id = String.valueOf(model.getContactId());
            model.setPhones(getContactsPhones(id));
            model.setEmails(getContactsEmailss(id));
            if (emailOnly ? !model.getEmails().isEmpty() : !model.getPhones().isEmpty()) {
                result.add(model);
            }
        }
        return result;
    }

    private List<String> queryData(android.net.Uri uri, String column, String idColumn, String contactId) {
        List<String> values = new ArrayList<>();
        if (TextUtils.isEmpty(contactId)) {
            return values;
        }
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{column},
                idColumn + " = ?", new String[]{contactId}, null)) {
            while (cursor != null && cursor.moveToNext()) {
                String value = cursor.getString(0);
                if (!TextUtils.isEmpty(value) && !values.contains(value)) {
                    values.add(value);
                }
            }
        } catch (RuntimeException e) {
            Log.w(TAG, "contact data query failed: " + e.getMessage());
        }
        return values;
    }
}
