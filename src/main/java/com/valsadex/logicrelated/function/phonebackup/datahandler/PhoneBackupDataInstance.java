/*
 * Collects photo files from the phone, compares them with the disk's photo folder, and copies them
 * either way through UStorageDeviceCommandAPI on card 0 if it is online, otherwise card 1.
 * Contacts pass through a temporary local vCard file. Backup builds one card per raw contact from
 * its name, phone and email rows, writes the file and copies it to the disk. Restore copies the
 * file back, parses it and inserts only contacts whose key the phone lacks. Every long loop checks
 * the volatile cancel flag and returns -1 once it is set, as does any failing copy.
 */
package com.valsadex.logicrelated.function.phonebackup.datahandler;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.utils.Constants;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.conversionutil.LocalConversionUtil;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.valsadexUtil.AppPathInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

/**
 * Reads the phone's photos (DCIM and Pictures) and contacts and backs them up into the disk's
 * folder for this phone, /PhoneBackup/&lt;model&gt;/ on the first online card, and restores them.
 * cancelAccept() stops the reading that is running (the disk went offline); the screens call
 * startAccept() on the UI thread before they start one.
 */
public class PhoneBackupDataInstance {
    /**
     * The same file name is used in the local temp transfer folder and on the disk under
     * backupDir.
     */
    private static final String CONTACTS_FILE = "contacts.vcf";
    // vCard properties written for the contact data kinds that are backed up
    private static final String[] MIME_TYPES = {StructuredName.CONTENT_ITEM_TYPE, Phone.CONTENT_ITEM_TYPE, Email.CONTENT_ITEM_TYPE};
    /**
     * Index-aligned with MIME_TYPES: backup picks a tag by the index from kindOf, and restore maps
     * a tag back by the same index, so both arrays must keep the same order and length.
     */
    private static final String[] VCARD_TAGS = {"FN", "TEL", "EMAIL"};

    private static PhoneBackupDataInstance sInstance;
    /**
     * volatile because it is written and read on different threads.
     */
    private volatile boolean mIsCancel;

    public static synchronized PhoneBackupDataInstance getInstance() {
        if (sInstance == null) {
            sInstance = new PhoneBackupDataInstance();
        }
        return sInstance;
    }

    /**
     * Must be called before each run; otherwise a cancel left from an earlier run makes the next
     * run return -1 at once.
     */
    public void startAccept() {
        mIsCancel = false;
    }

    public void cancelAccept() {
        mIsCancel = true;
    }

    private static int currentCard() {
        // Card 1 is chosen whenever card 0 is not online.
        return Constants.CARD0_IS_ONLINE ? 0 : 1;
    }

    private static String backupDir() {
        // The disk folder is named by phone model, so two phones of the same model share one
        // backup.
        return "/PhoneBackup/" + Build.MODEL;
    }

    private static String photoDir() {
        return backupDir() + "/Photos";
    }

    private static File phoneDir(String type) {
        return Environment.getExternalStoragePublicDirectory(type);
    }

    public ArrayList<File> acceptPhonePhotos() {
        ArrayList<File> list = new ArrayList<>();
        addPhotos(phoneDir(Environment.DIRECTORY_DCIM), list);
        addPhotos(phoneDir(Environment.DIRECTORY_PICTURES), list);
        return list;
    }

    private void addPhotos(File dir, List<File> list) {
        // listFiles returns null for a missing or unreadable folder, which quietly ends this
        // branch.
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Recurses into subfolders and keeps only names that getFileType classifies as
            // FILE_TYPE_PHOTO.
            if (file.isDirectory()) {
                addPhotos(file, list);
            } else if (LocalConversionUtil.getFileType(file.getName()) == DataContants.FILE_TYPE_PHOTO) {
                list.add(file);
            }
        }
    }

    /**
     * A phone photo counts as backed up when the disk's photo folder holds a file of the same name
     * and the same size.
     */
    public ArrayList<File> acceptNoBackupPhotos() {
        UStorageDeviceCommandAPI api = UStorageDeviceCommandAPI.getInstance();
        int card = currentCard();
        ArrayList<String> names = new ArrayList<>();
        // The disk's photo folder is listed once up front; sizes are then asked for only per
        // matching name.
        api.getFileList(card, photoDir(), names);
        ArrayList<File> list = new ArrayList<>();
        for (File photo : acceptPhonePhotos()) {
            // Example: a phone IMG_1.jpg of 2000 bytes whose disk copy has 1500 bytes is listed
            // again; a name missing from the disk is listed without asking for a size.
            if (!names.contains(photo.getName()) || api.getFileSize(card, photoDir() + "/" + photo.getName()) != photo.length()) {
                list.add(photo);
            }
        }
        return list;
    }

    /**
     * Returns how many photos were copied to the disk, or -1 when cancelled or a copy failed.
     */
    public int backupPhotos(List<File> photos) {
        int card = currentCard();
        int count = 0;
        for (File photo : photos) {
            // Checked before each copy, so a cancel stops at the next photo; photos already copied
            // stay on the disk.
            if (mIsCancel) {
                LogWD.writeMsg(this, 512, "photo backup cancelled");
                return -1;
            }
            // Any non-zero result ends the whole run with -1, not just this photo.
            if (UStorageDeviceCommandAPI.getInstance().copyLocal2Disk(photo.getAbsolutePath(), card, photoDir() + "/" + photo.getName()) != 0) {
                return -1;
            }
            count++;
        }
        return count;
    }

    /**
     * Copies back into DCIM the backed-up photos whose names the phone no longer has. Returns how
     * many were copied, or -1 when cancelled or a copy failed.
     */
    public int restorePhotos() {
        // Only names are compared, so a backed-up photo is skipped if any phone folder holds a
        // file of that name, whatever its size.
        Set<String> phoneNames = new HashSet<>();
        for (File photo : acceptPhonePhotos()) {
            phoneNames.add(photo.getName());
        }
        int card = currentCard();
        ArrayList<String> names = new ArrayList<>();
        UStorageDeviceCommandAPI.getInstance().getFileList(card, photoDir(), names);
        File dcim = phoneDir(Environment.DIRECTORY_DCIM);
        // mkdirs makes sure the target exists; every restored photo goes directly into DCIM, not
        // into the subfolder it came from.
        dcim.mkdirs();
        int count = 0;
        for (String name : names) {
            if (mIsCancel) {
                return -1;
            }
            if (phoneNames.contains(name)) {
                continue;
            }
            if (UStorageDeviceCommandAPI.getInstance().copyFile2Local(card, photoDir() + "/" + name, new File(dcim, name).getAbsolutePath()) != 0) {
                return -1;
            }
            count++;
        }
        return count;
    }

    /**
     * Writes the phone's contacts to the disk as one vCard file. Returns how many contacts were
     * written, or -1 when cancelled or the file could not be written.
     */
    public int backupContacts(Context context) {
        LinkedHashMap<Long, StringBuilder> cards = new LinkedHashMap<>();
        // Sorting by raw contact id keeps each contact's rows together, and the LinkedHashMap
        // keeps contacts in that order.
        Cursor cursor = context.getContentResolver().query(Data.CONTENT_URI,
                new String[]{Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1}, null, null, Data.RAW_CONTACT_ID);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // On cancel the cursor is closed here, because this return skips the close below.
                if (mIsCancel) {
                    cursor.close();
                    return -1;
                }
                int kind = kindOf(cursor.getString(1));
                String value = cursor.getString(2);
                // Rows of other kinds and null values are skipped, so a contact with only such
                // rows gets no card at all.
                if (kind < 0 || value == null) {
                    continue;
                }
                StringBuilder card = cards.get(cursor.getLong(0));
                if (card == null) {
                    // A card opens at a contact's first kept row. Example: name Ann and phone 123
                    // give BEGIN:VCARD, VERSION:3.0, FN:Ann, TEL:123 and END:VCARD, each line
                    // ending in CRLF.
                    card = new StringBuilder("BEGIN:VCARD\r\nVERSION:3.0\r\n");
                    cards.put(cursor.getLong(0), card);
                }
                card.append(VCARD_TAGS[kind]).append(':').append(value).append("\r\n");
            }
            cursor.close();
        }
        File file = new File(AppPathInfo.getTempTransferDownloadPath(), CONTACTS_FILE);
        file.getParentFile().mkdirs();
        // FileWriter replaces any earlier temp file; END:VCARD is appended only now, because the
        // cards stay open while rows are collected.
        try (FileWriter writer = new FileWriter(file)) {
            for (StringBuilder card : cards.values()) {
                writer.write(card.append("END:VCARD\r\n").toString());
            }
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return -1;
        }
        // Cancel is checked again before the disk copy; the returned count is the number of cards
        // written, one per raw contact with kept rows.
        if (mIsCancel || UStorageDeviceCommandAPI.getInstance().copyLocal2Disk(file.getAbsolutePath(), currentCard(), backupDir() + "/" + CONTACTS_FILE) != 0) {
            return -1;
        }
        return cards.size();
    }

    /**
     * Adds the contacts of the disk's vCard file that the phone does not hold yet. Returns
     * how many were added (0 when nothing was backed up), or -1 when cancelled or reading failed.
     */
    public int restoreContacts(Context context) {
        int card = currentCard();
        ArrayList<String> names = new ArrayList<>();
        // A disk with no backup file means there is nothing to restore and gives 0, not an error.
        UStorageDeviceCommandAPI.getInstance().getFileList(card, backupDir(), names);
        if (!names.contains(CONTACTS_FILE)) {
            return 0;
        }
        File file = new File(AppPathInfo.getTempTransferDownloadPath(), CONTACTS_FILE);
        file.getParentFile().mkdirs();
        if (UStorageDeviceCommandAPI.getInstance().copyFile2Local(card, backupDir() + "/" + CONTACTS_FILE, file.getAbsolutePath()) != 0) {
            return -1;
        }
        ContentResolver resolver = context.getContentResolver();
        LinkedHashMap<Long, List<String[]>> phoneRows = new LinkedHashMap<>();
        // The phone's contacts are read first so that each backed-up card can be matched against
        // them by key.
        Cursor cursor = resolver.query(Data.CONTENT_URI, new String[]{Data.RAW_CONTACT_ID, Data.MIMETYPE, Data.DATA1}, null, null, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Uses the same kind and null filter as backup, so keys on both sides are built
                // from the same kinds of rows.
                if (kindOf(cursor.getString(1)) >= 0 && cursor.getString(2) != null) {
                    phoneRows.computeIfAbsent(cursor.getLong(0), id -> new ArrayList<>()).add(new String[]{cursor.getString(1), cursor.getString(2)});
                }
            }
            cursor.close();
        }
        Set<String> phoneContacts = new HashSet<>();
        for (List<String[]> rows : phoneRows.values()) {
            phoneContacts.add(contactKey(rows));
        }
        int count = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            ArrayList<String[]> rows = new ArrayList<>();
            String line;
            while ((line = reader.readLine()) != null) {
                // A cancel part-way through returns -1, while contacts already inserted stay on
                // the phone.
                if (mIsCancel) {
                    return -1;
                }
                // BEGIN starts a fresh row list; lines are compared exactly as read.
                if (line.equals("BEGIN:VCARD")) {
                    rows.clear();
                } else if (line.equals("END:VCARD")) {
                    // A card is inserted only when no phone contact has the same key.
                    if (!phoneContacts.contains(contactKey(rows))) {
                        insertContact(resolver, rows);
                        count++;
                    }
                } else if (line.indexOf(':') > 0) {
                    String tag = line.substring(0, line.indexOf(':'));
                    String value = line.substring(line.indexOf(':') + 1);
                    for (int i = 0; i < VCARD_TAGS.length; i++) {
                        if (VCARD_TAGS[i].equals(tag)) {
                            rows.add(new String[]{MIME_TYPES[i], value});
                        }
                    }
                }
            }
        } catch (IOException e) {
            LogWD.writeMsg(e);
            return -1;
        }
        return count;
    }

    /** A contact is known by its name, or by its numbers and emails when it has no name. */
    private static String contactKey(List<String[]> rows) {
        // The key returns at the first name row, so other rows do not affect it. Example: FN:Ann
        // with TEL:1 gives FN:Ann; TEL:2 with EMAIL:a (kinds 1 and 2) gives the sorted [1:2, 2:a].
        List<String> values = new ArrayList<>();
        for (String[] row : rows) {
            if (StructuredName.CONTENT_ITEM_TYPE.equals(row[0])) {
                return "FN:" + row[1];
            }
            values.add(kindOf(row[0]) + ":" + row[1]);
        }
        Collections.sort(values);
        return values.toString();
    }

    private static void insertContact(ContentResolver resolver, List<String[]> rows) {
        ContentValues values = new ContentValues();
        // Null account type and name create a raw contact that is not tied to any account.
        values.putNull(RawContacts.ACCOUNT_TYPE);
        values.putNull(RawContacts.ACCOUNT_NAME);
        // Each row becomes a Data row under the new raw contact id; phone numbers are stored as
        // mobile, since the vCard written here carries no number type.
        long rawContactId = ContentUris.parseId(resolver.insert(RawContacts.CONTENT_URI, values));
        for (String[] row : rows) {
            values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, rawContactId);
            values.put(Data.MIMETYPE, row[0]);
            values.put(Data.DATA1, row[1]);
            if (Phone.CONTENT_ITEM_TYPE.equals(row[0])) {
                values.put(Phone.TYPE, Phone.TYPE_MOBILE);
            }
            resolver.insert(Data.CONTENT_URI, values);
        }
    }

    private static int kindOf(String mimeType) {
        // Returns the index into MIME_TYPES and VCARD_TAGS, or -1 for a kind that is not backed
        // up.
        for (int i = 0; i < MIME_TYPES.length; i++) {
            if (MIME_TYPES[i].equals(mimeType)) {
                return i;
            }
        }
        return -1;
    }
}
