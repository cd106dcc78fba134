// A stand-in for the PelnoRex server, which cannot be had: the accounts, sessions, contacts and
// undelivered messages, kept in memory, and the API calls that read and change them.
package stubs.server;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Every call runs under this object's lock. */
final class ServerState {
    static final long ONLINE_MILLIS = 60_000;

    private static final class Account {
        final int id;
        final String phone, password, nickname, email;
        final Set<Integer> contacts = new LinkedHashSet<>();
        final Set<Integer> dropped = new LinkedHashSet<>(); // contacts dropped since the last fetch
        final List<WireMessage> inbox = new ArrayList<>(); // delivered, not fetched yet
        final List<String> posts = new ArrayList<>(); // the operator's rich messages, not fetched yet
        final List<Integer> referred = new ArrayList<>(); // accounts that signed up with this one as reference
        long lastSeen = Long.MIN_VALUE;

        Account(int id, String phone, String password, String nickname, String email) {
            this.id = id;
            this.phone = phone;
            this.password = password;
            this.nickname = nickname;
            this.email = email;
        }

        String shownName() {
            return nickname.isEmpty() ? phone : nickname;
        }
    }

    private static final class Session {
        final Account account;
        boolean channelSent;

        Session(Account account) {
            this.account = account;
        }
    }

    private final Map<Integer, Account> accounts = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final List<String> reports = new ArrayList<>();
    private final List<String> answers = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private short lastEntityId = 0;
    /** The operator, made by the first post: the posts' sender, a contact of each account it posted to, of level 1 (not a person). */
    private Account operator = null;

    synchronized List<String> reports() {
        return new ArrayList<>(reports);
    }

    synchronized List<String> answers() {
        return new ArrayList<>(answers);
    }

    /** Runs the named call on its request body and returns the reply's payload (after the status byte). */
    synchronized byte[] call(String name, DataInputStream in) throws ApiError, IOException {
        ByteArrayOutputStream payload = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(payload);
        long now = System.currentTimeMillis();
        switch (name) {
            case "register": register(in); break;
            case "login": login(in, out, now); break;
            case "verify": out.writeBoolean(verify(in)); break;
            case "fetch": fetch(session(in), in.readByte() == 1, out, now); break;
            case "send": out.writeShort(send(session(in).account, in)); break;
            case "answer": answer(session(in).account, in); break;
            case "command": report(in); break;
            case "drop": drop(session(in).account, in.readInt()); break;
            default: throw new ApiError(ApiError.BAD_REQUEST);
        }
        out.flush();
        return payload.toByteArray();
    }

    private Session session(DataInputStream in) throws ApiError, IOException {
        Session session = sessions.get(in.readUTF());
        if (session == null) {
            throw new ApiError(ApiError.UNKNOWN_SESSION);
        }
        return session;
    }

    /** An error report; a phone whose store was just deleted has no session and reports too. */
    private void report(DataInputStream in) throws IOException {
        Session session = sessions.get(in.readUTF());
        String report = (session == null ? "a phone without a session" : describe(session.account)) + " reported error " + in.readByte();
        reports.add(report);
        System.out.println(report);
    }

    private void register(DataInputStream in) throws ApiError, IOException {
        String phone = in.readUTF();
        String password = in.readUTF();
        String nickname = in.readUTF();
        String email = in.readUTF();
        int referenceId = in.readInt();
        in.readUTF(); // the client's session id, unused
        if (!validNumber(phone) || password.length() < 6) {
            throw new ApiError(ApiError.BAD_REQUEST);
        }
        if (byPhone(phone) != null) {
            throw new ApiError(ApiError.NUMBER_TAKEN);
        }
        Account account = new Account(accounts.size() + 1, phone, password, nickname, email);
        accounts.put(account.id, account);
        Account referrer = referenceId > 0 ? accounts.get(referenceId) : null;
        if (referrer != null && referrer != account) {
            link(account, referrer);
            referrer.referred.add(account.id);
        }
    }

    /** "+" or "00", then digits only, 8 characters at least. */
    private static boolean validNumber(String phone) {
        if (phone.length() < 8 || !(phone.startsWith("+") || phone.startsWith("00"))) {
            return false;
        }
        for (int i = 1; i < phone.length(); i++) {
            if (phone.charAt(i) < '0' || phone.charAt(i) > '9') {
                return false;
            }
        }
        return true;
    }

    private void login(DataInputStream in, DataOutputStream out, long now) throws ApiError, IOException {
        String user = in.readUTF();
        String password = in.readUTF();
        Account account = byPhone(user);
        if (account == null) {
            account = byEmail(user);
        }
        if (account == null) {
            throw new ApiError(ApiError.NO_ACCOUNT);
        }
        if (!account.password.equals(password)) {
            throw new ApiError(ApiError.WRONG_PASSWORD);
        }
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        for (byte b : bytes) {
            token.append(String.format("%02x", b & 0xff));
        }
        sessions.put(token.toString(), new Session(account));
        account.lastSeen = now;
        out.writeUTF(account.email);
        out.writeUTF(""); // the password is not sent back
        out.writeInt(account.id);
        out.writeUTF(account.nickname);
        out.writeUTF(account.phone);
        out.writeUTF(token.toString());
    }

    private boolean verify(DataInputStream in) throws IOException {
        String reference = in.readUTF();
        in.readUTF(); // the credentials: a MediaAttachment's text and data
        WireMessage.readBytes(in);
        try {
            return accounts.containsKey(Integer.parseInt(reference.trim()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private void fetch(Session session, boolean full, DataOutputStream out, long now) throws IOException {
        Account account = session.account;
        account.lastSeen = now;
        ByteArrayOutputStream entities = new ByteArrayOutputStream();
        DataOutputStream e = new DataOutputStream(entities);
        int count = 0;
        if (full || !session.channelSent) {
            session.channelSent = true;
            // the channel group: groupId, name, isGroup, removed, hasData, no data
            WireMessage.writeHeader(e, 100, 1, 0, 0);
            e.writeShort(1);
            e.writeUTF("PelnoRex");
            e.write(new byte[] {0, 0, 0, 0, 0, 0, 0});
            writeEntry(e, 2, "Messages"); // the messages to and from contacts
            writeEntry(e, 4, "Attachments"); // kind 4: lets composing attach photos, voice and files
            count += 3;
        }
        for (String html : account.posts) {
            // a rich message: body, senderId (the operator), destinationId, date, nick, tag
            WireMessage.writeHeader(e, 64, nextId(), 2, 1);
            e.writeUTF(html);
            e.writeInt(operator.id);
            e.writeInt(account.id);
            e.writeUTF(String.valueOf(now));
            e.writeUTF("PelnoRex");
            e.writeUTF("");
            count++;
        }
        account.posts.clear();
        for (int id : account.referred) {
            // a contact request notice (type 8): pinned, then the new contact's node
            WireMessage.writeHeader(e, 8, nextId(), 2, 1);
            e.writeBoolean(true);
            e.writeBoolean(true);
            writeNode(e, accounts.get(id), presence(accounts.get(id), now));
            count++;
        }
        account.referred.clear();
        for (int id : account.contacts) {
            Account contact = accounts.get(id);
            WireMessage.writeHeader(e, 103, id, 0, 0);
            e.writeByte(1);
            writeNode(e, contact, presence(contact, now));
            count++;
        }
        for (int id : account.dropped) {
            WireMessage.writeHeader(e, 103, id, 0, 0);
            e.writeByte(2);
            e.writeInt(id);
            count++;
        }
        account.dropped.clear();
        List<Integer> shown = new ArrayList<>(account.contacts).subList(0, Math.min(127, account.contacts.size()));
        WireMessage.writeHeader(e, 16, 0, 0, 0);
        e.writeByte(shown.size());
        for (int id : shown) {
            e.writeInt(id);
            e.writeByte(presence(accounts.get(id), now));
        }
        count++;
        for (WireMessage message : account.inbox) {
            WireMessage.writeHeader(e, 2, message.serverId, 2, 1);
            message.write(e);
            count++;
        }
        account.inbox.clear();
        out.writeShort(count);
        e.flush();
        entities.writeTo(out);
    }

    /** A channel entry of group 1 whose id is its kind: groupId, kind, name, flags (kind 2 takes replies), limit, counts, no image. */
    private static void writeEntry(DataOutputStream e, int kind, String name) throws IOException {
        WireMessage.writeHeader(e, 101, kind, 0, 0);
        e.writeShort(1);
        e.writeInt(kind);
        e.writeUTF(name);
        e.write(new byte[] {(byte) (kind == 2 ? 1 : 0), 0, 0});
        e.writeInt(50);
        e.writeInt(0);
        e.writeInt(0);
        e.writeBoolean(false);
        e.writeInt(0);
    }

    /** Posts a rich (HTML) message of the operator to every account. */
    synchronized void publish(String html) {
        if (operator == null) {
            operator = new Account(accounts.size() + 1, "", Long.toHexString(random.nextLong()), "PelnoRex", "");
            accounts.put(operator.id, operator);
        }
        for (Account account : accounts.values()) {
            if (account != operator) {
                account.posts.add(html);
                link(account, operator);
            }
        }
    }

    private static int presence(Account account, long now) {
        return account.lastSeen != Long.MIN_VALUE && now - account.lastSeen <= ONLINE_MILLIS ? 1 : 0;
    }

    private void writeNode(DataOutputStream out, Account account, int state) throws IOException {
        out.writeInt(account.id);
        String name = account.shownName();
        // name, displayName, firstName, lastName, email, phone, code, group, detail, note, label, value, title, subtitle, address
        // the contact and request screens show the email as details, the phone number as note and subtitle
        String[] texts = {name, name, "", "", account.email, account.phone, "", "", account.email, account.phone, "", "", name, account.phone, ""};
        for (String text : texts) {
            out.writeUTF(text);
        }
        out.writeByte(account == operator ? 1 : 0); // level: 0 is a person
        out.writeByte(state);
        out.writeInt(0); // no photo
    }

    private short send(Account sender, DataInputStream in) throws ApiError, IOException {
        byte type = in.readByte();
        short clientId = in.readShort(); // the client's id, index and state
        in.readShort();
        in.readByte();
        if (type != 2) {
            return nextId(); // other entities are accepted and not delivered
        }
        WireMessage message = WireMessage.read(in);
        if (message.direction == 1) {
            return clientId; // a received message the client marked read keeps its id
        }
        Set<Account> recipients = new LinkedHashSet<>();
        for (int id : message.nodeIds) {
            if (id != 0) {
                Account recipient = accounts.get(id);
                if (recipient == null) {
                    throw new ApiError(ApiError.UNKNOWN_RECIPIENT);
                }
                recipients.add(recipient);
            }
        }
        if (!message.address.isEmpty()) {
            Account byNumber = byPhone(message.address);
            if (byNumber != null) {
                recipients.add(byNumber);
            } // else kept as sent to an outside number
        }
        short id = nextId();
        for (Account recipient : recipients) {
            if (recipient != sender) {
                link(sender, recipient);
            }
            recipient.inbox.add(message.deliveredTo(id, recipient.id, sender.id, sender.shownName()));
        }
        return id;
    }

    private void answer(Account account, DataInputStream in) throws IOException {
        byte type = in.readByte();
        short id = in.readShort();
        byte answer = in.readByte();
        answers.add(describe(account) + " answered " + answer + " to entity type " + type + " id " + id);
    }

    private void drop(Account account, int contactId) throws ApiError {
        Account contact = accounts.get(contactId);
        if (contact == null) {
            throw new ApiError(ApiError.UNKNOWN_RECIPIENT);
        }
        account.contacts.remove(contactId);
        account.dropped.add(contactId);
        if (contact.contacts.remove(account.id)) {
            contact.dropped.add(account.id);
        }
    }

    private static void link(Account a, Account b) {
        a.contacts.add(b.id);
        a.dropped.remove(b.id);
        b.contacts.add(a.id);
        b.dropped.remove(a.id);
    }

    private Account byPhone(String phone) {
        for (Account a : accounts.values()) {
            if (international(a.phone).equals(international(phone))) {
                return a;
            }
        }
        return null;
    }

    /** A leading "00" is the same international prefix as "+". */
    private static String international(String phone) {
        return phone.startsWith("00") ? "+" + phone.substring(2) : phone;
    }

    private Account byEmail(String email) {
        for (Account a : accounts.values()) {
            if (!a.email.isEmpty() && a.email.equalsIgnoreCase(email)) {
                return a;
            }
        }
        return null;
    }

    private short nextId() {
        lastEntityId = (short) (lastEntityId == Short.MAX_VALUE ? 1 : lastEntityId + 1);
        return lastEntityId;
    }

    private static String describe(Account account) {
        return "account " + account.id + " (" + account.phone + ")";
    }
}
