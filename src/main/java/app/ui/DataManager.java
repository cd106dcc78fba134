package app.ui;

import java.util.Enumeration;
import java.util.Vector;

public final class DataManager {
	private RecordStoreAccess store;
	public DataManager() throws StorageException {
		store = new RecordStoreAccess();
	}
	public final String getName() throws StorageException {
		return RecordStoreAccess.defaultName();
	}
	public final void open() throws StorageException {
		synchronized(store) {
			this.store.open();
		}
	}
	public final void close() throws StorageException {
		synchronized(store) {
			this.store.close();
		}
	}
	public final void compact() throws StorageException {
		synchronized(store) {
			this.store.deleteStore();
		}
	}
	public final Page getAccount() throws StorageException {
		Page account = null;
		synchronized(store) {
			account = this.store.loadFirstPage();
		}
		return account;
	}
	public final void setAccount(Page account) throws StorageException {
		if (account == null) {
			account = new Page();
		}
		synchronized(store) {
			this.store.saveRecord(account);
		}
	}
	public final StringRecord2 getProfile() throws StorageException {
		StringRecord2 profile = null;
		synchronized(store) {
			profile = this.store.loadFirstStringRecord();
		}
		return profile;
	}
	public final void setProfile(StringRecord2 profile) throws StorageException {
		synchronized(this.store) {
			if (profile == null) {
				profile = new StringRecord2();
			}
			synchronized(this.store) {
				this.store.saveRecord(profile);
			}
		}
	}
	public final void saveItem(Node item) throws StorageException {
		synchronized(this.store) {
			BaseRecord existing = null;
			if (item.id != 0) {
				existing = this.store.findValue(item.id, false);
			}
			if (existing != null) {
				((BaseRecord) item).id = existing.id;
				this.store.saveRecord(item);
			}
			else {
				this.store.saveRecord(item);
			}
		}
	}
	public final void deleteItem(int item) throws StorageException {
		synchronized(store) {
			this.store.deleteRecord(item);
		}
	}
	public final Node getItem(int item, boolean includeData) throws StorageException {
		Node readRecord = null;
		synchronized(store) {
			readRecord = this.store.findValue(item, includeData);
		}
		return readRecord;
	}
	public final Vector getItems() throws StorageException {
		Vector loadValues = null;
		synchronized(store) {
			loadValues = this.store.loadValues();
		}
		return loadValues;
	}
	public final void removeEntity(MobileMessage entity) throws StorageException {
		synchronized(store) {
			this.store.deleteRecord(entity.primaryKey);
		}
	}
	private void writeEntity(MobileMessage entity, boolean attachments) throws StorageException {
		synchronized(store) {
			byte type = entity.messageType;
			if (entity.primaryKey > 0 && type == 2
                        && ((((Message) entity).hasPrimary && ((Message) entity).primaryLength == 0)
                        || (((Message) entity).hasSecondary && ((Message) entity).secondaryLength == 0))) {
				Message existing = (Message) this.store.readItem(entity.primaryKey);
				((Message) entity).setPrimaryData(existing.primaryData);
				((Message) entity).setSecondaryData(existing.secondaryData);
			}
			this.store.saveRecord(entity);
			if (!attachments) {
				if (type == 2) {
					((Message) entity).setPrimaryData((byte[]) null);
					((Message) entity).setSecondaryData((byte[]) null);
				} else {
					if (type == 100) {
						((FileMessage) entity).setData((byte[]) null);
					} else {
						if (type == 101) {
							((AudioMessage) entity).setImageData((byte[]) null);
						}
					}
				}
			}
		}
	}
	public final void updateEntity(MobileMessage entity, boolean attachments) throws StorageException {
		if (entity instanceof TextMessage) {
			if (((TextMessage) entity).getAttachment() != null && ((TextMessage) entity).getAttachment().id > 0) {
				saveItem(((TextMessage) entity).getAttachment());
			}
		} else {
			if (entity instanceof MediaMessage) {
				if (((MediaMessage) entity).getAttachment() != null && ((MediaMessage) entity).getAttachment().id > 0) {
					saveItem(((MediaMessage) entity).getAttachment());
				}
			} else {
				if (entity instanceof SettingsMessage && ((SettingsMessage) entity).getAttachment() != null && ((SettingsMessage) entity).getAttachment().id > 0) {
					saveItem(((SettingsMessage) entity).getAttachment());
				}
			}
		}
		writeEntity(entity, attachments);
	}
	public final MobileMessage getEntity(int index) throws StorageException {
		return this.store.readItem(index);
	}
	public final Vector getEntitiesByType(byte type) throws StorageException {
		Vector items = new Vector();
		this.store.loadInto(type, items);
		if (type == 100) {
			this.store.loadInto((byte) 101, items);
		} else {
			if (type == 2 || type == 9) {
				this.store.loadInto((byte) 64, items);
			} else {
				if (type == 32) {
					this.store.loadInto((byte) 4, items);
					this.store.loadInto((byte) 8, items);
				}
			}
		}
		return items;
	}
	public final int trimItems(Vector items) throws StorageException {
		int maxItems = 30;
		if (Settings.getInstance().platformInfo != null) {
			maxItems = Settings.getInstance().platformInfo.limit;
		}
		int unread = 0;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i) instanceof ChatMessage) {
					unread++;
					if (unread > maxItems) {
						removeEntity((MobileMessage) items.elementAt(i));
						items.removeElement(items.elementAt(i));
						i--;
					}
				}
			}
		}
		return unread;
	}
	public final int trimByFilter(Vector items, AudioMessage filter) throws StorageException {
		int limit = 50;
		Vector sub = new Vector();
		if (filter != null) {
			limit = filter.limit;
		}
		int unread = 0;
		int total = 0;
		if (items != null) {
			if (filter == null || !filter.deleteMode) {
				for (int i = 0; i < items.size(); ++i) {
					if (filter != null && ((MobileMessage) items.elementAt(i)).index == filter.id) {
						int discriminator = 0;
						if (items.elementAt(i) instanceof Message) {
							discriminator = ((Message) items.elementAt(i)).size;
						} else if (items.elementAt(i) instanceof MultimediaMessage) {
							discriminator = ((MultimediaMessage) items.elementAt(i)).senderId;
						}
						if (discriminator > 0) {
							++total;
							if (((MobileMessage) items.elementAt(i)).messageState == 1) {
								++unread;
							}
							if (total > limit) {
								removeEntity((MobileMessage) items.elementAt(i));
								items.removeElement(items.elementAt(i));
								--i;
							}
						}
					}
				}
			} else {
				for (int j = 0; j < items.size(); ++j) {
					if (((MobileMessage) items.elementAt(j)).index == filter.id) {
						sub.addElement(items.elementAt(j));
					}
				}
				Enumeration collection = sub.elements();
				while (collection.hasMoreElements()) {
					MobileMessage cRemove = (MobileMessage) collection.nextElement();
					removeEntity(cRemove);
					items.removeElement(cRemove);
				}
			}
		}
		if (filter != null) {
			filter.total = total;
			filter.unread = unread;
		}
		return total;
	}
	public final MediaAttachment getConfig() throws StorageException {
		MediaAttachment config = null;
		synchronized(store) {
			config = this.store.loadFirstMediaAttachment();
			if (config == null) {
				this.setConfig(config = new MediaAttachment());
			}
		}
		return config;
	}
	public final void setConfig(MediaAttachment config) throws StorageException {
		if (config == null) {
			config = new MediaAttachment();
		}
		synchronized(store) {
			this.store.saveRecord(config);
		}
	}
}
