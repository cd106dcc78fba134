package app.ui;

import java.util.Enumeration;
import java.util.Vector;

public final class DataManager {
	private RecordStoreAccess store;
	public DataManager() throws WrappedError {
		store = new RecordStoreAccess();
	}
	public final String getName() throws WrappedError {
		return RecordStoreAccess.defaultName();
	}
	public final void open() throws WrappedError {
		synchronized(store) {
			this.store.open();
		}
	}
	public final void close() throws WrappedError {
		synchronized(store) {
			this.store.close();
		}
	}
	public final void compact() throws WrappedError {
		synchronized(store) {
			this.store.deleteStore();
		}
	}
	public final Page getSettings() throws WrappedError {
		Page settings = null;
		synchronized(store) {
			settings = this.store.loadFirstZ();
		}
		return settings;
	}
	public final void setSettings(Page settings) throws WrappedError {
		if (settings == null) {
			settings = new Page();
		}
		synchronized(store) {
			this.store.saveRecord(settings);
		}
	}
	public final StringRecord2 getProfile() throws WrappedError {
		StringRecord2 profile = null;
		synchronized(store) {
			profile = this.store.loadFirstBs();
		}
		return profile;
	}
	public final void setProfile(StringRecord2 profile) throws WrappedError {
		synchronized(this.store) {
			if (profile == null) {
				profile = new StringRecord2();
			}
			synchronized(this.store) {
				this.store.saveRecord(profile);
			}
		}
	}
	public final void saveItem(Node item) throws WrappedError {
		synchronized(this.store) {
			BaseRecord existing = null;
			if (item.primaryKey != 0) {
				existing = this.store.findValue(item.primaryKey, false);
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
	public final void deleteItem(int item) throws WrappedError {
		synchronized(store) {
			this.store.deleteRecord(item);
		}
	}
	public final Node getItem(int item, boolean b0) throws WrappedError {
		Node readRecord = null;
		synchronized(store) {
			readRecord = this.store.findValue(item, b0);
		}
		return readRecord;
	}
	public final Vector getItems() throws WrappedError {
		Vector loadValues = null;
		synchronized(store) {
			loadValues = this.store.loadValues();
		}
		return loadValues;
	}
	public final void removeEntity(MobileMessage entity) throws WrappedError {
		synchronized(store) {
			this.store.deleteRecord(entity.primaryKey);
		}
	}
	private void writeEntity(MobileMessage entity, boolean attachments) throws WrappedError {
		synchronized(store) {
			byte type = entity.messageType;
			if (entity.primaryKey > 0 && type == 2
                        && ((((Account) entity).hasPrimary && ((Account) entity).primaryLength == 0)
                        || (((Account) entity).hasSecondary && ((Account) entity).secondaryLength == 0))) {
				Account existing = (Account) this.store.readItem(entity.primaryKey);
				((Account) entity).setPrimaryData(existing.primaryData);
				((Account) entity).setSecondaryData(existing.secondaryData);
			}
			this.store.saveRecord(entity);
			if (!attachments) {
				if (type == 2) {
					((Account) entity).setPrimaryData((byte[]) null);
					((Account) entity).setSecondaryData((byte[]) null);
				} else {
					if (type == 100) {
						((FileMessage) entity).setData((byte[]) null);
					} else {
						if (type == 101) {
							((AudioMessage) entity).setData((byte[]) null);
						}
					}
				}
			}
		}
	}
	public final void updateEntity(MobileMessage entity, boolean b1) throws WrappedError {
		if (entity instanceof TextMessage) {
			if (((TextMessage) entity).getAttachment() != null && ((TextMessage) entity).getAttachment().primaryKey > 0) {
				saveItem(((TextMessage) entity).getAttachment());
			}
		} else {
			if (entity instanceof MediaMessage) {
				if (((MediaMessage) entity).getAttachment() != null && ((MediaMessage) entity).getAttachment().primaryKey > 0) {
					saveItem(((MediaMessage) entity).getAttachment());
				}
			} else {
				if (entity instanceof SettingsMessage && ((SettingsMessage) entity).getAttachment() != null && ((SettingsMessage) entity).getAttachment().primaryKey > 0) {
					saveItem(((SettingsMessage) entity).getAttachment());
				}
			}
		}
		writeEntity(entity, b1);
	}
	public final MobileMessage getEntity(int index) throws WrappedError {
		return this.store.readItem(index);
	}
	public final Vector getEntitiesByType(byte type) throws WrappedError {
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
	public final int trimItems(Vector items) throws WrappedError {
		int maxItems = 30;
		if (Capabilities.getInstance().platformInfo != null) {
			maxItems = Capabilities.getInstance().platformInfo.limit;
		}
		int unread = 0;
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if (items.elementAt(i) instanceof ChatMessage) {
					unread++;
				}
				if (unread > maxItems) {
					removeEntity((MobileMessage) items.elementAt(i));
					items.removeElement(items.elementAt(i));
					i--;
				}
			}
		}
		return unread;
	}
	public final int trimByFilter(Vector items, AudioMessage filter) throws WrappedError {
		int limit = 50;
		int listeners = 0;
		Vector sub = new Vector();
		if (filter != null) {
			limit = filter.limit;
		}
		int unread = 0;
		int total = 0;
		if (items != null) {
			if (filter == null || !filter.deleteMode) {
				for (int i = 0; i < items.size(); ++i) {
					if (((MobileMessage) items.elementAt(i)).index == filter.kind) {
						int discriminator = 0;
						if (items.elementAt(i) instanceof Account) {
							discriminator = ((Account) items.elementAt(i)).size;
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
					if (((MobileMessage) items.elementAt(j)).index == filter.kind) {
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
		listeners = total;
		filter.total = total;
		filter.unread = unread;
		return listeners;
	}
	public final MediaAttachment getConfig() throws WrappedError {
		MediaAttachment config = null;
		synchronized(store) {
			config = this.store.loadFirstCl();
			if (config == null) {
				this.setConfig(null);
			}
		}
		return config;
	}
	public final void setConfig(MediaAttachment config) throws WrappedError {
		if (config == null) {
			config = new MediaAttachment();
		}
		synchronized(store) {
			this.store.saveRecord(config);
		}
	}
}
