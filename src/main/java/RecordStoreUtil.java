/*
 * Wraps RMS record stores that each hold one byte record. Saving deletes the whole store and
 * recreates it with a single record, and reading returns record 1 or null. Every method opens its
 * store with create set, so reading or checking a store that does not exist creates an empty one.
 * Each method closes the store again, and failures are logged to standard error or turned into
 * null or false.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil {
	public static final void deleteStore(final String name) {
		try {
			RecordStore.deleteRecordStore(name);
		} catch (Exception ex) {
			System.err.println("Can't delete RS " + name);
			System.err.println("Class: " + ex.getClass().getName());
			System.err.println("Msg: " + ex.getMessage());
		}
	}

	/**
	 * Deleting the store first means the new record is the first in a fresh store and so gets ID
	 * 1, the ID readBytes reads.
	 */
	public static final void saveToStore(String name,
			ByteArrayOutputStream bo) {
		deleteStore(name);
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(name, true);
			byte[] buffer = bo.toByteArray();
			rs.addRecord(buffer, 0, buffer.length);
		} catch (Exception e) {
			System.err.println("Can't save RS " + name);
		}
		if (rs != null)
			try {
				System.err.println("closeRecordStore");
				rs.closeRecordStore();
			} catch (Exception e) {
				System.err.println("RS Not closed");
			}
	}

	/**
	 * A null array throws inside the try before anything is written, so an empty record is saved.
	 */
	public static final void saveBytes(String storeName, byte[] bytes) {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			bo.write(bytes, 0, bytes.length);
		} catch (Exception e) {
		}
		saveToStore(storeName, bo);
	}

	public static final ByteArrayInputStream openStream(String name) {
		byte[] b = readBytes(name);
		if (b == null)
			return null;
		return new ByteArrayInputStream(b);
	}

	/**
	 * Returns null both when the store has no records and when opening or reading fails, so
	 * callers cannot tell the two apart.
	 */
	public static final byte[] readBytes(String storeName) {
		RecordStore recordStore = null;
		byte[] record = null;
		try {
			recordStore = RecordStore.openRecordStore(storeName, true);
			if (recordStore.getNumRecords() > 0)
				record = recordStore.getRecord(1);
		} catch (Exception ex) {
			record = null;
		}

		if (recordStore != null)
			try {
				recordStore.closeRecordStore();
			} catch (Exception e) {
			}
		return record;
	}

	/**
	 * Returns true only when the store opens and holds at least one record; any failure gives
	 * false.
	 */
	public static final boolean hasRecords(String name) {
		boolean result = false;
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore(name, true);
			if (store.getNumRecords() > 0)
				result = true;
		} catch (Exception e) {
			result = false;
		}
		if (store != null)
			try {
				store.closeRecordStore();
			} catch (Exception e) {
			}
		return result;
	}
}
