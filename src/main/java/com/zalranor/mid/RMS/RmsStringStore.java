/*
 * Stores and reads strings as records of a MIDP record store, encoded with writeUTF and decoded
 * with readUTF. Each method opens the named store, creating it if absent, and closes it before
 * returning. The fields buffer, store, input and reader keep the last call's objects, so one
 * instance shares them across calls.
 */
package com.zalranor.mid.RMS;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordStore;

public final class RmsStringStore {
	ByteArrayInputStream input;
	private DataInputStream reader;
	byte[] buffer;
	private RecordStore store = null;

	/**
	 * Returns 0 if encoding fails, and MIDP record IDs start at 1. A store failure is logged, and
	 * the index assigned so far is returned.
	 */
	public final int addString(String recStoreName, String content)
			throws Exception {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream dataout;
			dataout = new DataOutputStream(bytes);
			dataout.writeUTF(content);
			buffer = bytes.toByteArray();
			dataout.close();
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
		int index = 0;
		try {
			store = RecordStore.openRecordStore(recStoreName, true);

			// Both branches add the record; the empty case only logs first.
			if (store.getNumRecords() > 0) {
				index = store.addRecord(buffer, 0, buffer.length);
			} else {
				System.out.println("has no record in RMS:" + recStoreName);
				index = store.addRecord(buffer, 0, buffer.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("RMS_saveString Exception");
			store.closeRecordStore();
			e.printStackTrace();
		}
		return index;
	}
	
	public final void updateString(String recStoreName, int index, String content)
			throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream dataout;
		dataout = new DataOutputStream(bytes);
		// writeUTF throws for encodings over 65535 bytes, before anything is stored.
		dataout.writeUTF(content);
		buffer = bytes.toByteArray();
		dataout.close();
		try {
			store = RecordStore.openRecordStore(recStoreName, true);
			// On an empty store the index is ignored and a new record is appended, so its ID may
			// differ from the one given.
			if (store.getNumRecords() > 0) {
				store.setRecord(index, buffer, 0, buffer.length);
			} else {
				System.out.println("has no record in RMS:" + recStoreName);
				store.addRecord(buffer, 0, buffer.length);
			}
			store.closeRecordStore();
		} catch (Exception e) {
			System.out.println("RMS_saveString Exception");
			store.closeRecordStore();
			throw e;
		}
	}

	/**
	 * Returns "" for an empty store or any failure, the same as for a stored empty string.
	 */
	public final String getString(String recStoreName, int index)
			throws Exception {
		String content = null;
		try {
			store = RecordStore.openRecordStore(recStoreName, true);
			if (store.getNumRecords() > 0) {
				byte[] recordData = store.getRecord(index);
				input = new ByteArrayInputStream(recordData);
				reader = new DataInputStream(input);
				content = reader.readUTF();
				store.closeRecordStore();
				return content;
			}
			store.closeRecordStore();
			return "";
		} catch (Exception ex) {
			store.closeRecordStore();
			return "";
		}
	}

}
