package app.ui;

import java.io.InputStream;
import java.util.Vector;

/**
 * Stores state data and the corresponding variables.
 * Provides methods for storing/loading the data.
 */
public final class DataModel {

	/**
	 * {@link String} locale codes.
	 */
	public static final String localeCodes[] = {"en_US", "sv_SE", "ru_RU", "it_IT"};

	/**
	 * {@link String} locale names.
	 */
	public static final String localeNames[] = {"English", "Swedish", "Russian", "Italian"};

	/**
	 * Locale code in use.
	 */
	public String locale = "";

	/**
	 * The single monitor for entries, queue, outbox, messages and settings. Methods that already
	 * hold it call other locking methods, which works because Java monitors are reentrant.
	 */
	private final Boolean lock = new Boolean(true);

	/**
	 * The entity entries list.
	 */
	private Vector entries = new Vector();

	/**
	 * The media item list.
	 */
	private Vector queue = new Vector();

	/**
	 * Message list.
	 */
	private Vector outbox = new Vector();

	/**
	 * Client messages.
	 */
	public Vector messages = new Vector();

	/**
	 * Object which holds session and handles communication.
	 */
	public StreamUtil connection;

	/**
	 * The settings list.
	 * @see app.ui.DataModel#getSettings()
	 */
	private Vector settings = null;

	/**
	 * The maximum number of messages returned by {@link #findOutbound}.
	 */
	public int limit = 10;

	/**
	 * Two change flags, both set whenever the settings change.
	 */
	public boolean[] flags = new boolean[2];

	/**
	 * All persistence in this class goes through this object. The in-memory lists are only views
	 * of what it holds.
	 */
	private DataManager storage = new DataManager();

	/**
	 * Class constructor.
	 * @param host The server host.
	 * @param httpBridge HTTP connector object.
	 * @param languageCode The selected locale code.
	 * @throws StorageException on failure to load the error resources.
	 */
	public DataModel(final String host, final HttpConnector httpBridge, final String languageCode) throws StorageException {
		/* pass the host and the HTTP API connector on to the message processor */
		this.connection = new StreamUtil(host, httpBridge);

		// setLocale also installs the error texts for StorageException. A missing error resource
		// file for the chosen locale therefore makes construction fail.
		setLocale(languageCode);
	}

	/**
	 * Loads resources of correct locale and sets the current locale.
	 * @param locale The current locale code.
	 * @throws StorageException if unable to load {@link ResourceTable}.
	 */
	public final void setLocale(final String locale) throws StorageException {
		// A null or empty code falls back to "en_US", so locale is never empty after this call.
		if ((locale == null) || locale.equals("")) {
			this.locale = "en_US";
		} else {
			this.locale = locale;
		}

		/* load the error messages for this locale */
		StorageException.setTextSource(this.loadResources("ErrorResources"));
	}

	public final String getStorageName() throws StorageException {
		return storage.getName();
	}

	/**
	 * <p>Returns the index of the locale that accommodates the current one, if present, or <code>1</code> otherwise.</p>
	 * <p>The locale matching {@link DataModel#locale} is looked up in {@link DataModel#localeCodes} and returned as <code>i+1</code> (note the shift by one).</p>
	 * @return The current locale index.
	 */
	public final byte getLocaleIndex() {
		// 1 is the shifted index of "en_US", so a null or unknown locale reports as English. For
		// example, "ru_RU" sits at array index 2 and returns 3.
		final byte defaultIndex = 1;

		if (locale == null) {
			return defaultIndex;
		} else {
			for (byte i = 0; i < localeCodes.length; i++) {
				if (locale.equals(localeCodes[i])) {
					return ((byte)(i+1));
				}
			}
		}

		return defaultIndex;
	}

	/**
	 * Reloads the media and outbox lists.
	 * @throws StorageException if the storage access fails.
	 */
	public final void reloadLists() throws StorageException {
		// Both lists are replaced wholesale and sorted by descending primary key. Type 32 fills
		// queue and type 2 fills outbox.
		synchronized (lock) {
			queue = sortByPriority(loadList((byte)32));
			outbox = sortByPriority(loadList((byte)2));
		}
	}

	/**
	 * Clears the client message list.
	 */
	public final void clearMessages() {
		synchronized (lock) {
			messages.removeAllElements();
		}
	}

	/**
	 * Removes a given client message from the client message list.
	 * @param msg The client message to remove.
	 */
	public final void removeMessage(final Object msg) {
		synchronized (lock) {
			messages.removeElement(msg);
		}
	}

	/**
	 * Adds a given client message to the client message list.
	 * @param msg The client message to add.
	 * @throws StorageException if the storage access fails.
	 */
	public final void addMessage(final MobileMessage msg) throws StorageException {
		synchronized (lock) {
			// New messages go to index 0, matching the newest-first order that sortByPriority
			// gives loaded lists.
			messages.insertElementAt(msg, 0);
		}
	}

	/**
	 * Adds a given message object to the {@link DataModel#outbox} list, and persists it.
	 * @param obj The message object to store.
	 * @param insert <code>true</code> to insert in database, <code>false</code> to update.
	 * @throws StorageException if the storage access fails.
	 */
	public final void addOutbound(final MobileMessage obj, final boolean insert) throws StorageException {
		// The message is persisted first, so a failing store leaves the in-memory outbox
		// unchanged. It is then put at the front and trimmed, and the entry's counts are
		// refreshed.
		synchronized (lock) {
			/* persist */
			storeItem(obj, insert);

			/* add it to the message list */
			outbox.insertElementAt(obj, 0);

			/* let the storage trim the outbox for this entry */
			final AudioMessage item = findEntryById(obj.index);
			// item is null when no type-101 entry has the id obj.index; it is passed on as is.
			storage.trimByFilter(outbox, item);

			/* refresh the child counts */
			if (item != null) {
				// A nonzero status makes collectChildren recount total and unread from board-bound
				// Message objects and MultimediaMessage objects with a positive senderId.
				collectChildren(item, 2);
			}
		}
	}

	/**
	 * Finds the outbound messages associated with a given board. Any number of messages up to {@link DataModel#limit} can be retrieved.
	 * @param board The board whose messages to find.
	 * @return The message list.
	 */
	public final Vector findOutbound(final Node board) {
		// A message matches when its boardId equals board.id. It also matches when its boardId is
		// 0 and one of its nodeIds equals board.id.
		synchronized (lock) {
			/* the list to return */
			final Vector list = new Vector();

			/* the current loaded message */
			MobileMessage message;

			/* compare the board ids */
			for (int i = 0; i < outbox.size(); i++) {
				/* load the next message */
				message = (MobileMessage)outbox.elementAt(i);

				/* only process account objects */
				if (message instanceof Message) {
					if (((Message)message).boardId == board.id) {
						list.addElement(message);
					} else if ((((Message)message).boardId == 0) && (((Message)message).nodeIds != null)) {
						/* no board set, check the target board ids */
						final int[] targets = ((Message)message).nodeIds;
						if (targets != null) {
							for (int j = 0; j < targets.length; j++) {
								// Each matching target adds the message again, so duplicate ids in
								// nodeIds give duplicate list entries, and each one counts toward
								// limit.
								if (((Message)message).nodeIds[j] == board.id) {
									list.addElement(message);
								}
							}
						}
					}
				}

				/* end the search if we have enough */
				if (list.size() == limit) {
					// The size is checked after each outbox element, so with a positive limit the
					// result never exceeds limit.
					break;
				}
			}

			return list;
		}
	}

	/**
	 * Finds all entries of the item type (100).
	 * @return The list of item entities.
	 */
	public final Vector getActiveItems() {
		synchronized (lock) {
			/* the list to return */
			final Vector list = new Vector();

			/* the current loaded entry */
			MobileMessage entry;

			/* collect the entries of the item type */
			for (int i = 0; i < entries.size(); i++) {
				/* load the current entry */
				entry = (MobileMessage)entries.elementAt(i);

				// Type 100 marks item entries; findItem relies on this to cast to FileMessage.
				if (entry.messageType == 100) {
					list.addElement(entry);
				}
			}

			return list;
		}
	}

	/**
	 * Finds a item with a given id.
	 * @param id The key of the item to find.
	 * @return The sought entity, or <code>null</code> if not found.
	 */
	public final FileMessage findItem(final int id) {
		synchronized (lock) {
			/* the item to return */
			MobileMessage message;

			for (int i = 0; i < entries.size(); i++) {
				/* load the next entry */
				message = (MobileMessage)entries.elementAt(i);

				/* match the keys */
				if ((message.messageType == 100) && (((FileMessage)message).id == id)) {
					return (FileMessage)message;
				}
			}

			return null;
		}
	}

	/**
	 * Finds the sequence entries with a given parent key.
	 * @param parentKey The parent item key to use, or a value not greater than <code>0</code> for all entries.
	 * @return The matching entries.
	 */
	public final Vector getEntriesByGroup(final int parentKey) {
		/* the list to return */
		synchronized (lock) {
			final Vector list = new Vector();

			/* the current relation object */
			MobileMessage relation;

			/* verify the parent key */
			for (int i = 0; i < entries.size(); i++) {
				/* load the next relation object from the entries list */
				relation = (MobileMessage)entries.elementAt(i);

				/* match the keys and add what we can find */
				if (relation.messageType == 101) {
					// A parentKey of 0 or less returns every type-101 entry; pruneOrphans passes
					// -1 for this.
					if (parentKey > 0) {
						if (((AudioMessage)relation).groupId == parentKey) {
							list.addElement(relation);
						}
					} else {
						list.addElement(relation);
					}
				}
			}

			return list;
		}
	}

	/**
	 * Finds a given sequence entry object.
	 * @param key The key of the sequence entry to find.
	 * @return The corresponding sequence entry object.
	 */
	public final AudioMessage findEntry(final int key) {
		synchronized (lock) {
			/* the entry to return */
			MobileMessage entry;

			for (int i = 0; i < entries.size(); i++) {
				/* load the next entry */
				entry = (MobileMessage)entries.elementAt(i);

				/* match the keys */
				if ((entry.messageType == 101) && (((AudioMessage)entry).id == key)) {
					return (AudioMessage)entry;
				}
			}

			return null;
		}
	}

	/**
	 * Finds the sequence entry item of a given sequence entry object.
	 * @param entryKey The key of the sequence entry object to find the corresponding item of.
	 * @return The sequence item entity.
	 */
	public final FileMessage findItemForEntry(final int entryKey) {
		/* find the sequence entry */
		final AudioMessage entry = findEntry(entryKey);
		// Null is returned when either the entry or its group item is missing.
		if (entry == null) {
			return null;
		}

		/* find the sequence item */
		final FileMessage item = findItem(entry.groupId);

		return item;
	}

	/**
	 * Removes a given item from the entries list and the database, along with corresponding messages.
	 * @param rem The item to be removed.
	 * @throws StorageException if the storage access fails.
	 */
	private void removeWithChildren(final MobileMessage rem) throws StorageException {
		synchronized (lock) {
			/* the current loaded entry */
			MobileMessage relation;

			// The loop runs backwards because removeItem drops elements from entries while it
			// runs. Going forwards would skip the element after each removal. rem must be a
			// FileMessage, since its id is read through that cast.
			for (int i = entries.size() - 1; i >= 0; i--) {
				/* load the next object */
				relation = (MobileMessage)entries.elementAt(i);

				/* remove the relation object and the corresponding messages if the key of the removed item matches */
				if ((relation instanceof AudioMessage) && (((AudioMessage)relation).groupId == ((FileMessage)rem).id)) {
					/* remove the message objects of the relation object */
					removeChildren((AudioMessage)relation);

					/* remove the relation object */
					removeItem(relation);
				}
			}

			/* remove the item */
			removeItem(rem);
		}
	}

	/**
	 * Returns the queued entities that are {@link MediaMessage} or {@link SettingsMessage} objects.
	 * @return The matching entity list.
	 */
	public final Vector getGroupedItems() {
		synchronized (lock) {
			/* the list to return */
			final Vector list = new Vector();

			/* the currently loaded item */
			MobileMessage item;

			/* look up the entities of the correct type */
			for (int i = 0; i < queue.size(); i++) {
				/* load the next item */
				item = (MobileMessage)queue.elementAt(i);

				// Both MediaMessage and SettingsMessage count as grouped items.
				if ((item instanceof MediaMessage) || (item instanceof SettingsMessage)) {
					list.addElement(item);
				}
			}

			return list;
		}
	}

	/**
	 * Returns the queued entities that are {@link ChatMessage} objects.
	 * @return The matching entity list.
	 */
	public final Vector getSpecialItems() {
		synchronized (lock) {
			/* the list to return */
			final Vector list = new Vector();

			/* the currently loaded item */
			MobileMessage item;

			/* look up the entities of the correct type */
			for (int i = 0; i < queue.size(); i++) {
				/* load the next item */
				item = (MobileMessage)queue.elementAt(i);

				if (item instanceof ChatMessage) {
					list.addElement(item);
				}
			}

			return list;
		}
	}

	/**
	 * Removes all sequence items to which no active sequence entry refers.
	 * @throws StorageException if the storage access fails.
	 */
	private void pruneOrphans() throws StorageException {
		synchronized (lock) {
			/* the list of entries with no corresponding sequence item */
			final Vector del = new Vector();

			/* the list of active items */
			final Vector active = getActiveItems();
			// first is always 0; both loops start from it.
			int first = 0;

			/* the list of all sequence entries */
			final Vector relation = getEntriesByGroup(-1);

			boolean orphaned;

			/* for each sequence item */
			for (int i = first; i < active.size(); i++) {
				// An item is kept only if some entry not marked removed has a groupId equal to its
				// id. active and relation are separate snapshot lists, so removals from entries
				// during the loop do not shift them.
				orphaned = true;

				/* for each entry if it is not already removed */
				for (int j = first; j < relation.size(); j++) {
					if (((AudioMessage)relation.elementAt(j)).removed) {
						continue;
					}

					/* an entry refers to the current sequence item, the sequence item is kept */
					if (((FileMessage)active.elementAt(i)).id == ((AudioMessage)relation.elementAt(j)).groupId) {
						orphaned = false;
						break;
					}
				}

				/* no entry refers to the item: remove it and its children */
				if (orphaned) {
					// This also removes the item's entries and their outbox messages.
					removeWithChildren((MobileMessage)active.elementAt(i));
				}
			}
		}
	}

	/**
	 * Updates an item or removes it. The entity stays at its current location in the {@link #entries} list. If the item to update is not in the list, it is added.
	 * @param upd The item to update.
	 * @throws StorageException if the storage access fails.
	 */
	public final void updateItem(final FileMessage upd) throws StorageException {
		// Entries are matched by id, not by primary key. upd takes over the stored primary key so
		// that storage updates or removes the existing record.
		synchronized (lock) {
			/* iterator variable */
			int i = 0;
			MobileMessage relation = null;

			/* the item update flag */
			boolean updated = true;

			/* go through the list */
			for (i = 0; i < entries.size(); i++) {
				/* load the item */
				relation = (MobileMessage)entries.elementAt(i);

				/* find a correspondent entity to update or insert */
				if ((relation instanceof FileMessage) && (((FileMessage)relation).id == upd.id)) {
					/* update needed, do not use insert */
					updated = false;

					/* transfer the old primary key to the new object */
					upd.primaryKey = relation.primaryKey;

					/* remove or update the object as necessary */
					if (upd.removed) {
						removeItem(upd);
						// removeItem works on upd, while the list still holds relation, so
						// relation is removed here by its own reference.
						entries.removeElement(relation);
					} else {
						refreshItem(upd);
						// The replacement keeps the element's position in the list.
						entries.setElementAt(upd, i);
					}

					/* break from the iteration */
					break;
				}
			}

			/* insert if the item was not found and was not removed */
			if (updated && !upd.removed) {
				// An item not found is stored and placed at index 0. A removed item that is not in
				// the list is ignored.
				insertEntry(upd);
			}
		}
	}

	/**
	 * Updates an entry or removes it. The entity stays at its current location in the {@link #entries} list. If the item to update is not in the list, it is added.
	 * @param upd The entry to update.
	 * @throws StorageException if the storage access fails.
	 */
	public final void updateEntry(final AudioMessage upd) throws StorageException {
		synchronized (lock) {
			/* iterator variable */
			int i = 0;
			MobileMessage relation = null;

			/* the item update flag */
			boolean updated = true;

			/* go through the list */
			for (i = 0; i < entries.size(); i++) {
				/* load the item */
				relation = (MobileMessage)entries.elementAt(i);

				/* find a correspondent entity to update or insert */
				if ((relation instanceof AudioMessage) && (((AudioMessage)relation).id == upd.id)) {
					/* update needed, do not use insert */
					updated = false;

					/* transfer the old primary key to the new object */
					upd.primaryKey = relation.primaryKey;

					/* remove or update the item as necessary */
					if (upd.removed) {
						/* remove from the database and the entries list */
						removeItem(upd);

						/* remove the corresponding message objects */
						removeChildren(upd);

						/* remove the list element at the found position */
						entries.removeElement(relation);

						/* if there are no more entries with the same parent key as {@code upd}, remove the sequence item */
						if (countEntries(upd.groupId) == 0) {
							/* create an empty entity to transmit just the id and the removal flag */
							final FileMessage emptyItem = new FileMessage((short)0);
							// A bare item carrying only the group id and the removal flag is
							// enough for updateItem, which matches by id. If no item has this id,
							// nothing happens.
							emptyItem.id = upd.groupId;
							emptyItem.removed = true;

							// This runs after the entry has left the list, so the count of 0 above
							// already excludes it.
							updateItem(emptyItem);
						}
					} else {
						/* persist the update */
						refreshItem(upd);

						/* replace the item in the entries list */
						entries.setElementAt(upd, i);
					}

					/* break from the iteration */
					break;
				}
			}

			/* insert if the item was not found and was not removed */
			if (updated && !upd.removed) {
				// pruneOrphans runs after every call, including plain updates.
				insertEntry(upd);
			}

			/* find and prune all sequence items that no sequence entry refers to */
			pruneOrphans();
		}
	}

	/**
	 * Counts the entities in the current sequence entry list that have the given parent item id.
	 * @param id The parent entry id to match.
	 * @return The number of matching entities.
	 */
	private int countEntries(final int id) {
		/* the counter to return */
		int count = 0;

		// Callers such as updateEntry already hold the lock; re-entering it is allowed.
		synchronized (lock) {
			/* the iterator */
			MobileMessage entry;

			/* go through the {@link #entries} list count matching entities */
			for (int j = 0; j < entries.size(); j++) {
				/* load the next */
				entry = (MobileMessage)entries.elementAt(j);

				/* match the parent item */
				if ((entry instanceof AudioMessage) && (((AudioMessage)entry).groupId == id)) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Removes all messages referring to a given entry.
	 * @param relation The entry of the messages to remove.
	 * @throws StorageException if the storage access fails.
	 */
	private void removeChildren(final AudioMessage relation) throws StorageException {
		// The loop runs backwards because removeItem removes matching messages from outbox during
		// the loop.
		synchronized (lock) {
			/* the current loaded message */
			MobileMessage message;

			/* compare the entry keys */
			for (int i = outbox.size() - 1; i >= 0; i--) {
				/* load the next message */
				message = (MobileMessage)outbox.elementAt(i);

				/* remove the matching message */
				if (message.index == relation.id) {
					removeItem(message);
				}
			}
		}
	}

	/**
	 * Finds the outbound messages associated with a given sequence entry and updates its counts.
	 * @param entry The sequence entry data model object whose messages to find.
	 * @param forumStatus If 0, collect the account messages without a board; otherwise collect the account messages with a board and the multimedia messages with a positive count.
	 * @return The message list.
	 */
	public final Vector collectChildren(final MobileMessage entry, final int forumStatus) {
		/* the list to return */
		final Vector list = new Vector();

		// entry must be an AudioMessage. Only messages whose index equals its id are considered.
		int i;
		MobileMessage message;
		// With status 0, unread counts every unread message of the entry, including ones not added
		// to the list, so unread can exceed total. For example, take an unread Message with
		// boardId 0, an unread Message with boardId 5 and a read MultimediaMessage with senderId
		// 2. Status 0 gives total 1 and unread 2; any other status gives total 2 and unread 1.
		int unread = 0;

		synchronized (lock) {
			/* compare the entry ids */
			for (i = 0; i < outbox.size(); i++) {
				/* load the next message */
				message = (MobileMessage)outbox.elementAt(i);

				if (message.index == ((AudioMessage)entry).id) {
					if (forumStatus == 0) {
						/* only account messages not bound to a board */
						if ((message instanceof Message) && (((Message)message).boardId == 0L)) {
							/* add the message to the list */
							list.addElement(message);
						}

						/* count every unread message of the entry */
						if (message.messageState == 1) {
							unread++;
						}
					} else {
						if (message instanceof Message) {
							if (((Message)message).boardId > 0) {
								/* add the message to the list */
								list.addElement(message);
								/* unread messages are counted, too */
								if (message.messageState == 1) {
									unread++;
								}
							}
						} else if ((message instanceof MultimediaMessage) && (((MultimediaMessage)message).senderId > 0)) {
							/* add the message to the list */
							list.addElement(message);
							/* unread messages are counted, too */
							if (message.messageState == 1) {
								unread++;
							}
						}
					}
				}
			}

			/* set the counts */
			((AudioMessage)entry).total = list.size();
			((AudioMessage)entry).unread = unread;
		}

		return list;
	}

	/**
	 * Adds a given item object into the queue list and persists it.
	 *
	 * @param item The item to be added.
	 * @throws StorageException if the storage access fails.
	 */
	public final void addItem(final MobileMessage item) throws StorageException {
		// The item is persisted before it enters the list, and the queue is trimmed only after the
		// insert.
		synchronized (lock) {
			/* persist */
			storeItem(item, true);

			/* add it to the list */
			queue.insertElementAt(item, 0);

			/* let the storage trim the queue */
			storage.trimItems(queue);
		}
	}

	/**
	 * Inserts or updates the item in the database.
	 * @param item The item to be persisted.
	 * @throws StorageException if the storage access fails.
	 */
	public final void persistItem(final MobileMessage item) throws StorageException {
		// The item is always stored with insert true and is not added to queue; the trim runs over
		// the queue as it stands.
		synchronized (lock) {
			/* persist */
			storeItem(item, true);

			/* let the storage trim the queue */
			storage.trimItems(queue);
		}
	}

	/**
	 * Stores a given entry and adds it to the {@link #entries} list.
	 * @param entry The entry to store.
	 * @throws StorageException if the storage access fails.
	 */
	private void insertEntry(final MobileMessage entry) throws StorageException {
		synchronized (lock) {
			/* store the entry */
			refreshItem(entry);

			/* add the entry to the {@link entries} list */
			entries.insertElementAt(entry, 0);
		}
	}

	/**
	 * Counts the unread entities of a given list (message state <code>1</code>).
	 * @param list The list to count.
	 * @return The number of unread items.
	 */
	public final int countActive(final Vector list) {
		/* the counter variable */
		int count = 0;

		// A Message counts only when it has a positive boardId and state 1. Any other entity
		// counts on state 1 alone. For example, an unread Message with boardId 0 adds nothing,
		// while an unread MultimediaMessage adds 1.
		synchronized (lock) {
			for (int i = 0; i < list.size(); i++) {
				if (list.elementAt(i) instanceof Message) {
					/* account messages only count when bound to a board */
					if ((((Message)list.elementAt(i)).boardId > 0) && (((MobileMessage)list.elementAt(i)).messageState == 1)) {
						count++;
					}
				} else if (((MobileMessage)list.elementAt(i)).messageState == 1) {
					count++;
				}
			}
		}

		return count;
	}

	/**
	 * Finds the sequence entry with a given id. Sequence entries are those with entity type <code>101</code>.
	 * @param targetKey The id of the message object to find. Takes values less than 32768.
	 * @return The message object with a given id.
	 */
	public final AudioMessage findEntryById(final short targetKey) {
		// Only type-101 entries are compared, and the first match wins.
		synchronized (lock) {
			AudioMessage object = null;
			MobileMessage current;

			for (int k = 0; k < entries.size(); k++) {
				current = (MobileMessage)entries.elementAt(k);

				if (current.messageType == 101) {
					if (targetKey == ((AudioMessage)current).id) {
						object = (AudioMessage)entries.elementAt(k);
						break;
					}
				}
			}

			return object;
		}
	}

	/**
	 * Sorts the given entity list in place by descending primary key.
	 * @param entities The entity list to sort.
	 * @return The ordered entities.
	 */
	private static Vector sortByPriority(final Vector entities) {
		/* bubble sort the vector */
		final Vector sortedList = entities;

		// This is an in-place bubble sort by descending primaryKey, and the returned Vector is the
		// argument itself. Equal keys are never swapped, so their order is kept. For example, keys
		// 3, 7, 5 become 7, 5, 3.
		for (int c = entities.size() - 1; c >= 0; c--) {
			for (int d = 0; d < c; d++) {
				if (((MobileMessage)entities.elementAt(d)).primaryKey < ((MobileMessage)entities.elementAt(d+1)).primaryKey) {
					/* if the element at index d has a lower key than the one following it, switch them */
					MobileMessage swapped = (MobileMessage)sortedList.elementAt(d);
					sortedList.setElementAt(sortedList.elementAt(d + 1), d);
					sortedList.setElementAt(swapped, d + 1);
				}
			}
		}

		return sortedList;
	}

	/**
	 * Loads the data store, wrapper for {@link DataManager#open}.
	 * @throws StorageException if the data cannot be accessed or opened.
	 */
	public final void loadStorage() throws StorageException {
		storage.open();
	}

	/**
     * Closes the data store.
     * @throws StorageException if the data cannot be accessed or stored.
     */
    public final void flush() throws StorageException {
    	storage.close();
    }

	/**
     * Compacts the data store on the persistent storage.
     * @throws StorageException if the data cannot be accessed or compacted.
     */
    public final void commit() throws StorageException {
       	storage.compact();
    }

	/**
	 * Retrieves the stored account page.
	 * @return Account page object.
	 * @throws StorageException if the data cannot be accessed.
	 */
	public final Page getAccount() throws StorageException {
		return storage.getAccount();
	}

	/**
	 * Gets the stored configuration.
	 * @return The stored configuration.
	 * @throws StorageException on failure to retrieve the configuration from the storage system.
	 */
	public final StringRecord2 getConfig() throws StorageException {
		return storage.getProfile();
	}

	/**
	 * Saves the given configuration into the default local store.
	 * @param c The configuration to save.
	 * @throws StorageException on failure to save the configuration.
	 */
	public final void setConfig(final StringRecord2 c) throws StorageException {
		storage.setProfile(c);
	}

	/**
	 * Loads the stored credentials from storage.
	 * @return The stored credentials.
	 */
	public final MediaAttachment getCredentials() throws StorageException {
		return storage.getConfig();
	}

	/**
	 * Stores the given user credentials to persistent storage.
	 * @param data The credentials to store.
	 * @throws StorageException on failure to save data.
	 */
	public final void setCredentials(final MediaAttachment data) throws StorageException {
		storage.setConfig(data);
	}

	/**
	 * Sends a given account request.
	 * @param account Account data to send.
	 * @throws StorageException on failure to send account request.
	 */
	public final void sendRequest(final Message account) throws StorageException {
		connection.send(account);
	}

	/**
	 * Sends a server command to the remote host.
	 * @param command The server command code.
	 * @throws StorageException on failure to send server command.
	 */
	public final void sendCommand(final byte command) throws StorageException {
		connection.command(command);
	}

	/**
	 * Sends account authorization data to the server and returns the response.
	 * @param user User account to authenticate
	 * @param credential User credential
	 * @return Server account data.
	 * @throws StorageException if the response is erroneous.
	 * @throws SecurityException if the network access is not permitted.
	 */
	public final Page login(final String user, final String credential) throws SecurityException, StorageException {
		return connection.login(user, credential);
	}

	/**
	 * Saves a given account page to persistent storage.
	 * @param acc The account page to persist.
	 * @throws StorageException if unable to persist.
	 */
	public final void saveAccount(final Page acc) throws StorageException {
		storage.setAccount(acc);
	}

	/**
	 * Persists a given setting object.
	 * <p>Replaces or adds the setting to persistent storage and the list.</p>
	 * @param setting The board data object to persist.
	 * @throws StorageException if the storage access fails.
	 */
	public final void putSetting(final Node setting) throws StorageException {
		// The flags are set before saving, so they stay set even if saveItem throws.
		synchronized (lock) {
			/* set the flags */
			setFlags(true);

			/* persist the object */
			storage.saveItem(setting);

			/* replace or add to the list */
			final Node pre = findSetting(setting.id);
			if (pre != null) {
				// An existing setting with the same id is replaced at its position. Otherwise the
				// setting is appended at the end.
				getSettings().setElementAt(setting,getSettings().indexOf(pre));
			} else {
				getSettings().addElement(setting);
			}
		}
	}

	/**
	 * Finds the board with a given id from persistent storage or the settings list.
	 * @param key The id of the object to find.
	 * @param local <code>true</code> to read from the storage, <code>false</code> to look up the settings list
	 * @return The board object with the given id.
	 * @throws StorageException if the storage access fails.
	 */
	public final Node getSetting(final int key, final boolean local) throws StorageException {
		// true reads storage directly; false reads only the in-memory settings list.
		if (!local) {
			/* look up the settings list */
			return findSetting(key);
		} else {
			/* get directly from the database otherwise */
			return storage.getItem(key, local);
		}
	}

	/**
	 * Finds a given board in the settings list by its id.
	 * @param key The settings object key to find.
	 * @return The board object with a matching id, or <code>null</code>.
	 * @throws StorageException if the storage access fails.
	 */
	public final Node findSetting(final int key) throws StorageException {
		synchronized (lock) {
			/* the object to return */
			Node current = null;

			for (int i = 0; i < getSettings().size(); i++) {
				/* match the id */
				if (key == ((Node)getSettings().elementAt(i)).id) {
					current = (Node)getSettings().elementAt(i);
					break;
				}
			}

			return current;
		}
	}

	/**
	 * Removes a given setting from the persistent storage.
	 * @param key The storage key of the setting to remove.
	 * @throws StorageException if the storage access fails.
	 */
	private void deleteSetting(final int key) throws StorageException {
		/* set the flags */
		setFlags(true);

		/* delete the setting */
		storage.deleteItem(key);
	}

	/**
	 * Removes a given setting object from the database and the settings list.
	 * @param id The setting id.
	 * @throws StorageException if the storage access fails.
	 */
	public final void removeSettingById(final int id) throws StorageException {
		synchronized (lock) {
			/* find the setting */
			final Node board = findSetting(id);

			// An unknown id deletes nothing and leaves the flags untouched. Storage deletion uses
			// the primary key, not the id.
			if (board != null) {
				/* remove from the database */
				deleteSetting(board.getPrimaryKey());

				/* remove from the list */
				getSettings().removeElement(board);
			}
		}
	}

	/**
	 * Reloads the entries from the database storing them in {@link #entries}.
	 * @throws StorageException if the storage access fails.
	 */
	public final void reloadEntries() throws StorageException {
		synchronized (lock) {
			// Unlike reloadLists, the loaded list is not sorted.
			entries = loadList((byte)100);
		}
	}

	/**
	 * Finds the objects of a given type in persistent storage.
	 * @param type The entity type.
	 * @return The matched objects.
	 * @throws StorageException if the storage access fails.
	 */
	private Vector loadList(final byte type) throws StorageException {
		return storage.getEntitiesByType(type);
	}

	/**
	 * Returns the entity with a given primary key.
	 *
	 * @param key The primary key of the entity to find.
	 * @return The corresponding entity.
	 * @throws StorageException if the storage access fails.
	 */
	public final MobileMessage getItem(final int key) throws StorageException {
		return storage.getEntity(key);
	}

	/**
	 * Updates an object in the database.
	 * @param m The entity to refresh.
	 * @throws StorageException if the storage access fails.
	 */
	private void refreshItem(final MobileMessage m) throws StorageException {
		storeItem(m, false);
	}

	/**
	 * Inserts or updates the given item and persists it.
	 * <p>Invoked by {@link #refreshItem} and {@link #addItem}.</p>
	 * @param entity The entity to be persisted.
	 * @throws StorageException if the storage access fails.
	 */
	private void storeItem(final MobileMessage entity, final boolean insert) throws StorageException {
		/* persist the object */
		storage.updateEntity(entity, insert);
	}

	/**
	 * Saves a given entity into entity management.
	 * @param entity The entity object to save.
	 * @param autorefresh passed on to the storage
	 * @throws StorageException if the storage access fails.
	 */
	public final void saveItem(final MobileMessage entity, final boolean autorefresh) throws StorageException {
		synchronized (lock) {
			/* persist the object */
			storeItem(entity, autorefresh);
		}
	}

	/**
	 * Removes a given item from its list and persistent storage.
	 * <p>Removes the correspondent client message too.<p>
	 * @param obj The entity to be removed.
	 * @throws StorageException if the storage access fails.
	 */
	public final void removeItem(final MobileMessage obj) throws StorageException {
		// The type picks the list. Types 2 and 64 live in outbox, 100 and 101 in entries, and
		// every other type in queue. The object is also dropped from messages.
		synchronized (lock) {
			/* the object type */
			byte type = obj.messageType;

			/* remove the object from the data store */
			storage.removeEntity(obj);

			/* remove the correspondent client message if it exists */
			removeMessage(obj);

			/* remove the object from the correct list */
			if ((type == 2) || (type == 64)) {
				/* item is in the {@link #outbox} list */
				outbox.removeElement(obj);
			} else if ((type == 101) || (type == 100)) {
				/* item is in the {@link #entries} list */
				entries.removeElement(obj);
			} else {
				/* item is in the {@link #queue} list */
				queue.removeElement(obj);
			}
		}
	}

	/**
	 * Fetches messages from the server.
	 * @param full Passed on to the connection.
	 * @throws StorageException if fetching fails.
	 * @return The fetched message array.
	 */
	public final MobileMessage[] fetchItems(final boolean full) throws StorageException {
		return connection.fetch(full);
	}

	/**
	 * Sends an item, wrapper for {@link StreamUtil#send}
	 * @param obj The entity to be sent.
	 * @throws StorageException if sending fails.
	 */
	public final void sendItem(final MobileMessage obj) throws StorageException {
		connection.send(obj);
	}

	/**
	 * Sends an item from a send queue, wrapper for {@link StreamUtil#send}
	 * @param obj The entity to be sent from a queue.
	 * @throws StorageException if sending fails.
	 */
	public final void sendMessage(final QueuedItem obj) throws StorageException {
		connection.send(obj);
	}

	/**
	 * Drops a setting from both the client and the server based on server id.
	 * @param id The server key of the setting to drop.
	 * @throws StorageException if the server or the storage access fails.
	 */
	public final void dropSetting(final int id) throws StorageException {
		/* drop from server */
		connection.drop(id);

		/* set the flags */
		setFlags(true);

		/* drop the client object */
		removeSettingById(id);
	}

	/**
	 * Returns the settings list, {@link #settings}.
	 * <p>Loads the objects from the data management system if they are not yet in
	 * memory.</p>
	 * @return The settings list.
	 * @throws StorageException if the storage access fails.
	 */
	public final Vector getSettings() throws StorageException {
		// The settings are loaded from storage once, on first use, and the flags are set only
		// then. Later calls return the same Vector, so callers that change it change the cached
		// list.
		synchronized (lock) {
			/* check if the settings list has not been allocated */
			if (settings == null) {
				/* load the list */
				settings = storage.getItems();

				/* set the flags */
				setFlags(true);
			}

			/* return the list */
			return settings;
		}
	}

	/**
	 * Verifies given credentials against the server.
	 * @param reference The reference to verify against.
	 * @param verify The user credentials to use.
	 * @return <code>true</code> if the credentials are accepted, <code>false</code> otherwise.
	 * @throws StorageException if the verification fails.
	 */
	public final boolean verifyCredentials(final String reference, final MediaAttachment verify) throws StorageException {
		return connection.verify(reference, verify);
	}

	/**
	 * Returns the session token string. Wrapped from {@link StreamUtil#getSessionToken}.
	 * @return The session token string.
	 */
	public final String getSessionToken() {
		return connection.getSessionToken();
	}

	/**
	 * Loads and returns the help resources.
	 * @return The Help resources.
	 * @throws StorageException if unable to load.
	 */
	public final ResourceTable getHelpResources() throws StorageException {
		return this.loadResources("HelpResources");
	}

	/**
	 * Loads and returns the terms of use resources.
	 * @return The terms of use resources.
	 * @throws StorageException if unable to load.
	 */
	public final ResourceTable getTermsResources() throws StorageException {
		return this.loadResources("Terms");
	}

	/**
	 * Loads and returns the user interface resources.
	 * @return The UI resources.
	 * @throws StorageException if unable to load.
	 */
	public final ResourceTable getUiResources() throws StorageException {
		return this.loadResources("UIResources");
	}

	/**
	 * Loads resources of correct locale from a given resource.
	 * @param resourceName Resource name to load.
	 * @return The loaded property list.
	 * @throws StorageException if unable to load {@link ResourceTable}.
	 */
	private ResourceTable loadResources(final String resourceName) throws StorageException {
		ResourceTable resources = null;
		try {
			// For example, resource "Terms" with locale "sv_SE" reads
			// "/rsrc/l10n/Terms_sv_SE.properties".
			final InputStream stream = getClass().getResourceAsStream(buildResourcePath(resourceName, locale));
			resources = (stream != null) ? ResourceTable.load(locale, stream) : null;
		} catch (final Throwable t) {
			/* resources are null */
		}

		// A missing file and any Throwable thrown while reading both end here as a
		// StorageException naming the resource and the locale.
		if (resources == null) {
			throw new StorageException(new Exception("Cannot load " + resourceName + " " + locale));
		}

		return resources;
	}

	/**
	 * Returns the bytes of a resource.
	 * @param key The resource key.
	 * @param locale The locale to use.
	 * @return The resource bytes, or <code>null</code> if the key is empty or the resource cannot be read.
	 * @throws StorageException declared for resource loading failures.
	 */
	public static byte[] readResource(final String key, final String locale) throws StorageException {
		// This returns null for a null or empty key and on any error, so it never throws.
		if ((key == null) || key.equals("")) {
			return null;
		} else {
			try {
				return ResourceTable.readResourceBytes(key, locale);
			} catch (final Throwable thr) {
				/* return null on error */
			}
		}

		return null;
	}

	/**
	 * Builds resource name in {@code /rsrc/l10n/resource_locale.properties} format.
	 * @param resource The resource file.
	 * @param locale The locale to use.
	 * @return The property file path string.
	 */
	private static String buildResourcePath(final String resource, final String locale) {
		return new StringBuffer("/rsrc/l10n/").append(resource).append("_").append(locale).append(".properties").toString();
	}

	/**
	 * Returns {@link #flags} boolean at a given index.
	 * @param index <code>false</code> for index <code>0</code>, <code>true</code> for index <code>1</code>.
	 * @return The boolean at the index.
	 */
	public final boolean isFlagSet(final boolean index) {
		// false selects flags[0] and true selects flags[1].
		return flags[index ? 1 : 0];
	}

	/**
	 * Sets both flags.
	 * @param b The value.
	 */
	private void setFlags(final boolean b) {
		// A settings change raises both flags; each consumer clears its own through clearFlag.
		flags[0] = b;
		flags[1] = b;
	}

	/**
	 * Clears the flag at a given index.
	 * @param index <code>false</code> for index <code>0</code>, <code>true</code> for index <code>1</code>.
	 */
	public final void clearFlag(final boolean index) {
		flags[index ? 1 : 0] = false;
	}
}
