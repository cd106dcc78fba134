package app.ui;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Every public operation opens the store and closes it in finally, and no handle is kept between
 * calls. Nested calls depend on RMS counting each open against a close.
 */
public final class RecordStoreAccess {

    private RecordStore store;

    public final void open() throws StorageException {
        try {
            // The store is created if missing, private to the suite, and writable.
            store = RecordStore.openRecordStore("mobispine", true, RecordStore.AUTHMODE_PRIVATE, true);
        } catch (Exception e) {
            // Any failure to open is reported as code 17.
            throw new StorageException((byte) 17);
        }
    }

    public static String defaultName() throws StorageException {
        return "";
    }

    public final void close() throws StorageException {
        try {
            store.closeRecordStore();
        } catch (RecordStoreNotOpenException e) {
        } catch (RecordStoreException e) {
            throw new StorageException(e);
        }
    }

    public final void deleteStore() throws StorageException {
        try {
            // The store is closed first because RMS refuses to delete an open store. Errors are
            // ignored so that deletion is still attempted.
            close();
        } catch (Throwable e) {
        }
        try {
            RecordStore.deleteRecordStore("mobispine");
        } catch (Exception e) {
            throw new StorageException(e);
        }
    }

    public final void loadInto(byte type, Vector vector) throws StorageException {
        readRecords(type, vector);
    }

    public final Vector loadValues() throws StorageException {
        Vector v = new Vector();
        readRecords((byte) 124, v);
        return v;
    }


    /**
     * This returns the first tag-121 record in enumeration order, or null when there is none.
     */
    public final MediaAttachment loadFirstMediaAttachment() throws StorageException {
        Vector v = new Vector();
        readRecords((byte) 121, v);
        if (v.size() > 0) {
            return (MediaAttachment) v.elementAt(0);
        } else {
            return null;
        }
    }

    public final Page loadFirstPage() throws StorageException {
        Vector v = new Vector();
        readRecords((byte) 120, v);
        if (v.size() > 0) {
            return (Page) v.elementAt(0);
        } else {
            return null;
        }
    }

    public final StringRecord2 loadFirstStringRecord() throws StorageException {
        Vector v = new Vector();
        readRecords((byte) 123, v);

        if (v.size() > 0) {
            return (StringRecord2) v.elementAt(0);
        } else {
            return null;
        }
    }

    /**
     * Records are chosen by their first byte. Known tags are parsed, and a matching tag outside
     * the switch adds nothing. Binary payloads are dropped from the loaded objects, while readItem
     * and readValue keep them.
     */
    private void readRecords(final byte filterType, Vector vector) throws StorageException {

            byte[] current = null;
            DataInputStream ds = null;
            ByteArrayInputStream bis = null;
            RecordEnumeration recEnum = null;
            BaseRecord obj = null;


        try {
            open();

            if (store.getNumRecords() <= 0) {
                return;
            } else {


                // Records are tagged by their first byte
                RecordFilter recFilter = new RecordFilter() {
                    private int type;

                    {
                        type = (int) filterType;
                    }

                    public final boolean matches(byte[] candidate) {
                        if (candidate != null && candidate.length > 0 && candidate[0] == type) {
                            return true;
                        }
                        return false;
                    }
                };
                // No comparator is given, so the order is whatever RMS yields. The enumeration is
                // not kept updated.
                recEnum = store.enumerateRecords(recFilter, null, false);

                if (recEnum == null) {
                    return;
                }

                while (recEnum.hasNextElement()) {

                    int recordId = recEnum.nextRecordId();
                    current = null;
                    // RMS record ids start at 1, so 0 is skipped.
                    if (recordId != 0) {
                        current = store.getRecord(recordId);

                    }
                    if (current != null) {
                        try {
                            bis = new ByteArrayInputStream(current);
                            ds = new DataInputStream(bis);
                            switch (filterType) {
                                case 1:
                                case 4:
                                case 8:
                                case 9:
                                case 32:
                                case 64:
                                case 100:
                                case 101:
                                    MobileMessage item = MobileMessage.readWithExtras(ds);
                                    // The record id becomes the key, so saving this object later
                                    // overwrites this record instead of adding a new one.
                                    item.primaryKey = recordId;

                                    if (item instanceof FileMessage) {
                                        if (((FileMessage) item).hasData) {
                                            ((FileMessage) item).setData((byte[])null);
                                        }
                                    } else if (item instanceof AudioMessage) {
                                        if (((AudioMessage) item).hasImage) {
                                            ((AudioMessage) item).setImageData((byte[])null);
                                        }
                                    }
                                    vector.addElement(item);
                                    break;
                                case 2:
                                    // A tag-2 record that does not parse as a Message throws
                                    // ClassCastException, which goes to the generic handler below
                                    // and deletes the store.
                                    Message message = (Message) MobileMessage.readWithExtras(ds);
                                    message.primaryKey = recordId;
                                    if (message.hasPrimary) {
                                        message.setPrimaryData((byte[])null);
                                    }
                                    if (message.hasSecondary) {
                                        message.setSecondaryData((byte[])null);
                                    }
                                    vector.addElement(message);
                                    break;
                                case 120:
                                    obj = Page.readRecord(ds);
                                    obj.id = recordId;
                                    vector.addElement(obj);
                                    break;
                                case 121:
                                    obj = MediaAttachment.readWithHeader(ds);
                                    obj.id = recordId;
                                    vector.addElement(obj);
                                    break;
                                case 123:
                                    obj = StringRecord2.read(ds);
                                    obj.id = recordId;
                                    vector.addElement(obj);
                                    break;
                                case 124:
                                    obj = Node.read(ds);
                                    obj.id = recordId;
                                    ((Node) obj).setData((byte[])null);
                                    vector.addElement(obj);
                                    break;
                            }
                        } finally {
                            StreamUtil.close(ds);
                            StreamUtil.close(bis);
                        }
                    }


                }
                recEnum.destroy();
                return;
            }
        } catch (IOException e) {
            // Only parsing throws IOException, and that happens after recEnum is set.
            recEnum.destroy();
            throw new StorageException(e);
        } catch (RecordStoreException e) {
            if (recEnum != null) {
                recEnum.destroy();
            }
            throw new StorageException((byte) 17);
        } catch (Exception e) {
            // Unreadable data: drop the whole store and report it
            boolean sent = false;
            try {
                if (recEnum != null) {
                    recEnum.destroy();
                }
                deleteStore();
                sent = true;
            } catch (Exception f) {

            }
            // The report says whether the deletion succeeded. The caller still gets code 17 either
            // way.
            AppController.getInstance().sendReport(sent, filterType);
            throw new StorageException((byte) 17);
        } finally {
            // This also runs on the early returns, so the open count stays balanced.
            close();
        }
    }

    public final void deleteRecord(int key) throws StorageException {
        try {
            open();
            // Key 0 is never a stored record, so it is skipped.
            if (key != 0) {
                store.deleteRecord(key);
            }
        } catch (RecordStoreException e) {
            throw new StorageException((byte) 17);
        } finally {
            close();
        }
    }

    /**
     * A key above 0 updates that record in place. Otherwise a new record is added and its id is
     * written back, so a record added as id 5 is later saved through setRecord(5, ...).
     */
    public final int saveRecord(BinaryWritable rec) throws StorageException {

            ByteArrayOutputStream bos = null;
            DataOutputStream dos = null;

        synchronized (rec) {
            try {
            open();
            if (rec == null) {
                throw new StorageException((byte) 0);
            }

                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);


            rec.writeWithExtras(dos);
            dos.flush();

            int k = rec.getPrimaryKey();
            byte[] bArray = bos.toByteArray();
            if (k > 0) {
                store.setRecord(k, bArray, 0, bArray.length);
            } else {
                k = store.addRecord(bArray, 0, bArray.length);
                rec.setPrimaryKey(k);
            }
            return k;
        } catch (IOException e) {
            throw new StorageException(e);
        } catch (RecordStoreFullException e) {
            throw new StorageException((byte) 16);
        } catch (RecordStoreException e) {
            throw new StorageException((byte) 17);
        } finally {
            StreamUtil.close(dos);
            StreamUtil.close(bos);
            close();
        }
        }

    }

    /**
     * An empty record gives null. Without includeData the payload is dropped after parsing.
     */
    private Node readValue(int key, boolean includeData) throws StorageException {
            ByteArrayInputStream bis = null;
            DataInputStream ds = null;
                try {
                    open();
                    byte[] sr = store.getRecord(key);
                    if (sr == null || sr.length == 0) {
                        return null;
                    } else {
                        bis = new ByteArrayInputStream(sr);
                        ds = new DataInputStream(bis);
                        Node obj = Node.read(ds);
                        ((BaseRecord) obj).id = key;
                        if (!includeData) {
                            obj.setData((byte[])null);
                        }
                        return obj;
                    }
                } catch (RecordStoreException e) {
                    throw new StorageException((byte) 17);
                } catch (IOException e) {
                    throw new StorageException(e);
                } finally {
                    StreamUtil.close(ds);
                    StreamUtil.close(bis);
                    close();
                }
    }

    /**
     * This matches tag-124 records whose int at offset 2, after the tag and the following byte,
     * equals serverKey. Only the first match is read. readValue reopens the store while this call
     * still holds it open.
     */
    public final Node findValue(final int serverKey, boolean includeData) throws StorageException {

            RecordEnumeration recEnum = null;
        try {
                open();
                if (store.getNumRecords() <= 0) {
                    return null;
                } else {
                    recEnum = store.enumerateRecords(new RecordFilter() {
                        private int id;

                        {
                            id = serverKey;
                        }

                        // Value records whose int at offset 2 equals the key
                        public final boolean matches(byte[] candidate) {

                            if (candidate == null || candidate.length <= 0) {
                                return false;
                            }

                            if (candidate[0] != 124) {
                                return false;
                            }

                            return (TimeUtil.readIntAt(candidate, 2) == id);

                        }
                    }, null, false);

                    if (recEnum == null || !recEnum.hasNextElement()) {
                        return null;
                    }

                    int recordId = recEnum.nextRecordId();

                    return readValue(recordId, includeData);
                }


            } catch (RecordStoreException e) {
                throw new StorageException((byte) 17);
            } finally {
                if (recEnum != null) {
                    recEnum.destroy();
                }
                close();
            }

    }


    /**
     * There is no tag check, and payloads are kept, unlike the records loaded by readRecords.
     */
    public final MobileMessage readItem(int key) throws StorageException {
            byte[] sr = null;
            ByteArrayInputStream bis = null;
            DataInputStream ds = null;
        try {
            open();
            sr = store.getRecord(key);

            bis = new ByteArrayInputStream(sr);
            ds = new DataInputStream(bis);
            MobileMessage obj = MobileMessage.readWithExtras(ds);
            obj.primaryKey = key;
            return obj;
        } catch (RecordStoreException e) {
            throw new StorageException((byte) 17);
        } catch (IOException e) {
            throw new StorageException(e);
        } finally {
            StreamUtil.close(ds);
            StreamUtil.close(bis);
            close();
        }
    }
}
