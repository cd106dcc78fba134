package app.ui;

import java.util.Date;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.Item;
import javax.microedition.lcdui.ItemCommandListener;
import javax.microedition.lcdui.ItemStateListener;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

public final class ComposeForm extends Form implements CommandListener, ItemStateListener, ItemCommandListener{

    public Node node = null;

    private TextField messageField;

    private Item errorField;

    private Command backCommand;
    private Command primaryCommand = new Command("", Command.SCREEN, 1);
    private Command toNumberCommand = new Command("", Command.SCREEN, 1);
    private Command toSeveralCommand = new Command("", Command.SCREEN, 1);
    private Command attachCommand = new Command("", Command.SCREEN, 1);
    private Command draftCommand;
    private Command sendCommand;
    private Command resendCommand;
    private Command removeFileCommand;
    private Command downloadCommand;
    private Command webCommand;

    private boolean listMode = false;
    private boolean composing = false;
    private boolean multiRecipients = false;

    private Vector extraFields = null;

    private boolean hasImage = false;
    private boolean hasAttachment = false;
    private boolean hasLink = false;

    public AudioMessage pendingTarget = null;
    public int targetId = 0;
    public int insertIndex = 0;

    public Message draft = null;

    public ComposeForm(){

        super(AppController.getInstance().getString(72));

        AppController controller = AppController.getInstance();

        messageField = new TextField(controller.getString(70), controller.getStatus(), 1000, TextField.ANY);
        messageField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);

        draftCommand = new Command(controller.getString(96), Command.SCREEN, 4);
        sendCommand = new Command(controller.getString(179), controller.getString(169), Command.SCREEN, 5);
        resendCommand = new Command(controller.getString(211), controller.getString(212), Command.SCREEN, 6);
        removeFileCommand = new Command(controller.getString(213), Command.SCREEN, 7);
        helpCommand = new Command(controller.getString(41), Command.SCREEN, 10);
        downloadCommand = new Command(controller.getString(172), Command.SCREEN, 8);
        okCommand = new Command(controller.getString(54), Command.SCREEN, 1);
        backCommand = new Command(controller.getString(10), Command.BACK, 1);
        openImageCommand = new Command(controller.getString(53), Command.ITEM, 1);
        webCommand = new Command(controller.getString(178), controller.getString(178) + " sitebox", Command.SCREEN, 4);

        addCommand(backCommand);
        setCommandListener(this);

        setItemStateListener(this);
    }

    public final synchronized void showTarget(int tnodeId, AudioMessage target){
        draft = null;
        pendingTarget = target;
        targetId = tnodeId;
        refresh(null, null, false, false, null);
    }

    public final synchronized void showList(Vector messages){
        draft = null;
        refresh(null, messages, false, false, null);
    }

    public final synchronized void showComposer(boolean startedByMenu, boolean recipients){
        pendingTarget = null;
        targetId = 0;
        draft = null;
        refresh(null, null, startedByMenu, recipients, null);
    }

    public final synchronized void showDraft(Message messageDraft, Node targetNode){
        pendingTarget = null;
        targetId = 0;
        draft = messageDraft;
        refresh(targetNode, null, false, false, null);
    }

    public final synchronized void showRecipients(Vector recipients){
        pendingTarget = null;
        targetId = 0;
        draft = null;
        refresh(null, null, true, true, recipients);
    }

    private void refresh(Node target, Vector messages, boolean startedByMenu, boolean recipients, Vector recipientList){

        composing = startedByMenu;
        multiRecipients = recipients;

        toField = null;
        ccField = null;
        bccField = null;

        extraFields = new Vector();
        errorField = null;

        removeCommand(downloadCommand);
        removeCommand(removeFileCommand);

        if (messages == null){

            node = target;

            deleteAll();

            listMode = false;

            if (draft != null && draft.downloadUrl != null && draft.address.equals("")){
                append(new ImageItem("(" + (draft.downloadSize / 1024) +
                       "kB)", AppController.getInstance().getIcon((byte) 18),
                       Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_LEFT, null));
                addCommand(downloadCommand);
                hasAttachment = true;

                Downloader downloader = new Downloader(draft.downloadUrl, (byte) 2);
                Thread thread = new Thread(downloader);

                thread.start();

            } else {
                hasAttachment = false;
            }

            if (draft != null && draft.attachment != null && draft.address.equals("")){

                ImageItem linkItem = new ImageItem(draft.attachment.name +
                                                   " (" + draft.attachment.size / 1024L +
                                                   "kB)", AppController.getInstance().getIcon((byte) 19),
                                                   Item.LAYOUT_2 | Item.LAYOUT_SHRINK | Item.LAYOUT_LEFT, null);

                append(linkItem);

                if (Settings.getInstance().hasFileConnection){
                    addCommand(removeFileCommand);
                }

                hasLink = true;
            } else {
                hasLink = false;
            }

            append(messageField);

            insertIndex = size();

            if (draft != null && !draft.address.equals("")){
                toField = new TextField(AppController.getInstance().getString(49) + "(" + AppController.getInstance().getString(107) + ")", "", 15, TextField.PHONENUMBER);
                append(toField);
            }

            if (draft != null && draft.primaryData != null && draft.address.equals("")){
                hasImage = true;
                Image image = Image.createImage(draft.primaryData, 0, draft.primaryData.length);
                append(new ImageItem("(" + (draft.imageSize / 1024) + "kB)", image, Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT, null));
            } else {
                hasImage = false;
            }

        } else {
            listMode = true;
        }

        if (node != null && !node.name.equals("")){
            setTitle(AppController.getInstance().getString(144) + " " + node.name);
        } else if (startedByMenu){
            setTitle(AppController.getInstance().getString(105));
        } else {
            setTitle(AppController.getInstance().getString(72));
        }

        Vector dbMessages = null;

        if (node != null && !listMode){
            dbMessages = AppController.getInstance().dataStore.findOutbound(node);
        }

        try {
            removeCommand(okCommand);
            removeCommand(primaryCommand);
            removeCommand(toNumberCommand);
            removeCommand(toSeveralCommand);
            removeCommand(attachCommand);
            removeCommand(webCommand);
            removeCommand(helpCommand);

                if (node == null && pendingTarget == null){

                    toNumberCommand = new Command(AppController.getInstance().getString(161), Command.SCREEN, 2);

                    if (!startedByMenu){
                        attachCommand = new Command(AppController.getInstance().getString(227), Command.SCREEN, 4);
                        if (Settings.getInstance().ready){
                            addCommand(attachCommand);
                        }
                    }

                    addCommand(toNumberCommand);

                    if (!startedByMenu && AppController.getInstance().dataStore.getSettings().size() > 0){

                        primaryCommand = new Command(AppController.getInstance().getString(126), Command.SCREEN, 1);
                        toSeveralCommand = new Command(AppController.getInstance().getString(177), Command.SCREEN, 3);
                        addCommand(primaryCommand);
                        addCommand(toSeveralCommand);

                        addCommand(helpCommand);
                    }

                } else {

                    primaryCommand = new Command(AppController.getInstance().getString(54), Command.SCREEN, 1);
                    addCommand(primaryCommand);

                    addCommand(webCommand);
                }
        } catch (Exception e){
        }

            if (dbMessages != null){
                for (int i = 0; i<dbMessages.size(); i++){
                    appendItem((Message)dbMessages.elementAt(i), false);
                }
            } else if (listMode && node != null){
                for (int i = 0; i<messages.size(); i++){
                    Message mm = null;
                    if ((mm = (Message)messages.elementAt(i)) != null){
                        appendItem(mm, true);
                    }
                }
            }

        String label = AppController.getInstance().getString(70);
        if (startedByMenu) label = AppController.getInstance().getCatalogString(102);

        messageField = new TextField(label, AppController.getInstance().getStatus(), 1000, TextField.ANY);
        messageField.setLayout(Item.LAYOUT_2 | Item.LAYOUT_EXPAND | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);

        int messageFieldIndex = 0;
        if (hasAttachment) messageFieldIndex++;
        if (hasLink) messageFieldIndex++;

        set(messageFieldIndex, messageField);

        insertIndex = messageFieldIndex;

        AppController.getInstance().setCurrentItem(messageField);

        removeCommand(sendCommand);
        removeCommand(draftCommand);
        removeCommand(resendCommand);

        if (startedByMenu){

            if (recipientList != null){

                int recipCounter = 0;
                while (recipCounter < recipientList.size()){

                    TextField textField = new TextField(
                        AppController.getInstance().getString(49) + "(" + recipientList.elementAt(recipCounter++) + ")", (String)recipientList.elementAt(recipCounter++), 16, TextField.PHONENUMBER);

                    extraFields.addElement(textField);
                    append(textField);
                }

            } else {
                toField = new TextField(AppController.getInstance().getString(49) + "(" + AppController.getInstance().getString(107) + ")", "", 16, TextField.PHONENUMBER);

                append(toField);

                if (multiRecipients){
                    ccField = new TextField(AppController.getInstance().getString(49), "", 16, TextField.PHONENUMBER);
                    bccField = new TextField(AppController.getInstance().getString(49), "", 16, TextField.PHONENUMBER);

                    append(ccField);
                    append(bccField);
                }
            }
            removeCommand(toNumberCommand);
            addCommand(okCommand);
            addCommand(helpCommand);
        } else {
            addCommand(sendCommand);
            addCommand(draftCommand);
        }

        if (draft != null && !draft.address.equals("")){

            removeCommand(okCommand);
            removeCommand(primaryCommand);
            removeCommand(toNumberCommand);
            removeCommand(toSeveralCommand);
            removeCommand(webCommand);

            removeCommand(draftCommand);
            removeCommand(sendCommand);
            removeCommand(resendCommand);
            removeCommand(helpCommand);

            addCommand(helpCommand);
            addCommand(okCommand);
        }
    }

    private void appendItem(Message message, boolean notLast){

        if (message.getDirection() == 0){

            int imageIndex = 1;
            ImageItem receivedItem = new ImageItem("", AppController.getInstance().getIcon((byte) 9), Item.LAYOUT_2 | Item.LAYOUT_LEFT, null);

            if (!notLast){

                append(receivedItem);

                if (message.imageSize > 0 || (message.hasImage())){
                    append(new ImageItem("", AppController.getInstance().getIcon((byte) 17), Item.LAYOUT_2 | Item.LAYOUT_LEFT, null));
                }

                if (message.downloadSize > 0 || (message.hasDownload())){
                    append(new ImageItem("", AppController.getInstance().getIcon((byte) 18), Item.LAYOUT_2 | Item.LAYOUT_LEFT, null));
                }

                if (message.attachment != null){
                    append(new ImageItem("", AppController.getInstance().getIcon((byte) 19), Item.LAYOUT_2 | Item.LAYOUT_LEFT, null));
                }

            } else {

                if (hasAttachment){
                    delete(0);
                    hasAttachment = false;
                }

                if (hasLink){
                    delete(0);
                    hasLink = false;
                }

                if (hasImage){
                    delete(1);
                    hasImage = false;
                }

                imageIndex++;
                insert(1, receivedItem);

                if (message.imageSize > 0 || (message.hasImage())){
                    ImageItem dItem = new ImageItem("", AppController.getInstance().getIcon((byte) 17), Item.LAYOUT_2 | Item.LAYOUT_LEFT, null);
                    imageIndex++;
                    insert(2, dItem);
                }

                if (message.downloadSize > 0 || (message.hasDownload())){
                    ImageItem dItem = new ImageItem("", AppController.getInstance().getIcon((byte) 18), Item.LAYOUT_2 | Item.LAYOUT_LEFT, null);
                    insert(imageIndex++, dItem);
                }

                if (message.attachment != null){
                    ImageItem dItem = new ImageItem("", AppController.getInstance().getIcon((byte) 19), Item.LAYOUT_2 | Item.LAYOUT_LEFT, null);
                    insert(imageIndex++, dItem);
                }
            }

            StringItem stringItem = new StringItem("", message.getBody());

            if (stringItem.getText() == null || stringItem.getText().equals("")){
                stringItem.setText(" ");
            }

            stringItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);

            if (!notLast){
                append(stringItem);
            } else {
                insert(imageIndex, stringItem);
            }
        } else {

            if (node != null){
                message.setBody(node.name);
            }

            int imageIndex = 1;
            ImageItem sentItem = new ImageItem("", AppController.getInstance().getIcon((byte) 8), Item.LAYOUT_2 | Item.LAYOUT_LEFT, null);

            if (!notLast){

                append(sentItem);

                if (message.imageSize > 0 || (message.hasImage())){
                    append(createImageItem(message, (byte) 17));
                }

                if (message.downloadSize > 0 || (message.hasDownload())){
                    append(createImageItem(message, (byte) 18));
                }

                if (message.attachment != null){
                    append(createImageItem(message, (byte) 19));
                }

            } else {

                if (hasImage){
                    imageIndex++;
                }

                if (hasAttachment){
                    imageIndex++;
                }

                if (hasLink){
                    imageIndex++;
                }

                insert(imageIndex++, sentItem);

                if (message.imageSize > 0 || (message.hasImage())){
                    insert(imageIndex++, createImageItem(message, (byte) 17));
                }

                if (message.downloadSize > 0 || (message.hasDownload())){
                    insert(imageIndex++, createImageItem(message, (byte) 18));
                }

                if (message.attachment != null){
                    insert(imageIndex++, createImageItem(message, (byte) 19));
                }
            }

            if (message.messageState == 1 && message.pendingDownload){
                try {
                    Message messageService = (Message)AppController.getInstance().dataStore.getItem(message.id);
                    if (messageService.downloadSize > 0){

                        Downloader downloader = new Downloader(messageService.downloadUrl, (byte) 2);
                        Thread thread = new Thread(downloader);
                        thread.start();
                    }
                } catch (StorageException e){
                }
            }

            if (message.messageState == 1){
                message.messageState = 0;
                AppController.getInstance().sendAsync(message, false);
                try {
                    AppController.getInstance().dataStore.saveItem(message, false);
                } catch (StorageException e){
                }
            }

            StringItem stringItem = new StringItem("", message.getBody());
            stringItem.setLayout(Item.LAYOUT_2 | Item.LAYOUT_NEWLINE_AFTER | Item.LAYOUT_LEFT);

            if (!notLast){
                append(stringItem);
            } else {
                insert(imageIndex, stringItem);
            }
        }
    }

    private Command okCommand;
    private Command helpCommand;
    private Command openImageCommand;

    private TextField toField;
    private TextField ccField;
    private TextField bccField;

    private ImageItem createImageItem(Message message, byte iconId){

        StringBuffer buf = new StringBuffer();
        buf.append("").append(message.id);

        ImageItem dItem = new ImageItem("", AppController.getInstance().getIcon(iconId),
                                        Item.LAYOUT_2 | Item.LAYOUT_LEFT, buf.toString(), Item.BUTTON);

        dItem.setDefaultCommand(openImageCommand);
        dItem.setItemCommandListener(this);
        return dItem;
    }

    public final void commandAction(Command command, Item item) {

        if (command == draftCommand){
            return;
        }

        if (command == openImageCommand && item instanceof ImageItem){
            ImageItem imageItem = (ImageItem)item;
            if (imageItem.getAltText() != null){
                AppController.getInstance().dispatchWithArgs(60, new Object[]{imageItem.getAltText()});
            }
        }
    }

    // a filled number must start with "+" or "00" and have at least 8 characters
    private boolean isFieldValid(TextField field, boolean groupNames, boolean notify){
        if (field == null || field.getString() == null || field.getString().equals("")){
            if (!groupNames){
                if (notify){
                    requestInput(field);
                }
                return false;
            }
        } else if (!field.getString().startsWith("+") && !field.getString().startsWith("00") || (field.getString().length() < 8)){
            if (notify){
                requestInput(field);
            }
            return false;
        }
        return true;
    }

    private void requestInput(TextField field){
        errorField = field;
        AppController.getInstance().showWarningWith(AppController.getInstance().getString(93), this, this);
    }

    public final void commandAction(Command command, Displayable displayable) {

        if (command == okCommand || command == primaryCommand || command == toNumberCommand || command == toSeveralCommand){

            if (composing || messageField != null && !messageField.getString().equals("") || hasImage  || hasAttachment){

                if (!isFieldValid(toField, true, true)){
                    return;
                }

                if (!isFieldValid(ccField, true, true)){
                    return;
                }

                if (!isFieldValid(bccField, true, true)){
                    return;
                }

                if (extraFields != null){
                    for (int i = 0; i< extraFields.size(); i++){

                        TextField field = (TextField)extraFields.elementAt(i);

                        if (!isFieldValid(field, true, true)){
                            return;
                        }
                    }
                }

                if (draft == null){
                    draft = new Message((short) 2);
                }

                draft.text = messageField.getString();
                draft.flags = 0;

                if (node != null){
                    draft.nodeIds = new int[]{node.id};
                    draft.nodeName = node.name;
                }

                draft.timestamp = TimeUtil.toTime(new Date().getTime());
                draft.messageState = 0;

                if (node != null || pendingTarget  != null){

                    if (targetId != 0){
                        draft.nodeIds = new int[]{targetId};
                        draft.setPrimaryKey(pendingTarget.primaryKey);
                        AppController.getInstance().dispatchWithArgs(24, new Object[]{draft, pendingTarget});

                    } else {
                        AppController.getInstance().dispatchWithArgs(24, new Object[]{draft, node});
                    }

                    return;

                } else if (command == toNumberCommand){
                    toField = new TextField(AppController.getInstance().getString(49) + "(" + AppController.getInstance().getString(107) + ")", "", 15, TextField.PHONENUMBER);

                    draft.setPrimaryData((byte[])null);

                    insert(insertIndex + 1, toField);

                    messageField.setLabel(AppController.getInstance().getCatalogString(102));

                    AppController.getInstance().setCurrentItem(toField);

                    removeCommand(okCommand);
                    removeCommand(primaryCommand);
                    removeCommand(toNumberCommand);
                    removeCommand(toSeveralCommand);
                    removeCommand(webCommand);

                    removeCommand(draftCommand);
                    removeCommand(sendCommand);
                    removeCommand(resendCommand);

                    addCommand(okCommand);

                    return;

                } else if (command == toSeveralCommand){
                    AppController.getInstance().dispatchWithArgs(58, new Object[]{draft});
                    return;
                }

                if (command != okCommand){

                    AppController.getInstance().dispatchWithArgs(10, new Object[]{draft});

                } else {

                    if (draft != null){

                        Node n = new Node();
                        draft.nodeIds = new int[]{0};

                        AppController.getInstance().inProgress = false;

                        if (multiRecipients){

                            String[] recipients = null;

                            // collect any extra recipient fields
                            if (extraFields != null && extraFields.size() > 0){
                                recipients = new String[extraFields.size()];
                                for (int i = 0; i<extraFields.size(); i++){
                                    recipients[i] = ((TextField)extraFields.elementAt(i)).getString();
                                }
                            } else {

                                // at least one of TO, CC and BCC must hold a valid number
                                if (!isFieldValid(toField, false, false) && !isFieldValid(ccField, false, false) &&  !isFieldValid(bccField, false, false)){
                                    requestInput(toField);
                                    return;
                                } else {

                                    n.address = toField.getString();
                                    draft.setRecipient(n.address);

                                    recipients = new String[]{toField.getString(), ccField.getString(), bccField.getString()};
                                }
                            }

                            AppController.getInstance().dispatchWithArgs(36, new Object[]{n, draft, recipients});

                        } else if (composing){

                            if (!isFieldValid(toField, false, true)){
                                return;
                            }

                            n.address = toField.getString();

                            draft.setRecipient(n.address);

                            draft.nodeName = n.address;

                            AppController.getInstance().dispatchWithArgs(36, new Object[]{n, draft});

                        } else {
                            draft.setRecipient(toField.getString());

                            AppController.getInstance().dispatchWithArgs(24, new Object[]{draft});
                        }

                        return;
                    }
                }

            } else {
                AppController.getInstance().showWarning(AppController.getInstance().getString(92));
                return;
            }
        }

        if (command == backCommand){
            AppController.getInstance().inProgress = false;

            if (AppController.getInstance().dataStore.messages.size() > 0){
                AppController.getInstance().dispatchWithArgs(49, null);
            } else {
                if (composing){
                    AppController.getInstance().dispatchAction(10);
                } else if (pendingTarget != null){
                    AppController.getInstance().dispatchWithArgs(51, new Object[]{pendingTarget});
                } else {
                    AppController.getInstance().dispatchAction(33);
                }
            }
            return;

        } else if (command == helpCommand){
            if (composing){

                AppController.getInstance().dispatchWithArgs(50, new Object[]{new Integer(61), new Integer(1), this});
                return;
            }

            if (node == null && pendingTarget == null){
                if (draft == null){
                    AppController.getInstance().dispatchWithArgs(50, new Object[]{new Integer(40), new Integer(0), this});
                } else {
                    AppController.getInstance().dispatchWithArgs(50, new Object[]{new Integer(41), new Integer(1), this});
                }
            }
            return;
        }

        if (command == draftCommand || command == sendCommand || command == resendCommand){

            if (draft == null){
                draft = new Message((short) 2);
            }

            draft.text = messageField.getString();
            draft.flags = 0;

            if (node != null){
                draft.nodeIds = new int[]{node.id};
                draft.nodeName = node.name;
            }

            draft.timestamp = TimeUtil.toTime(new Date().getTime());
            draft.messageState = 0;

            if (command == draftCommand){
                AppController.getInstance().dispatchWithArgs(42, new Object[]{draft, node});
                return;
            }

            if (command == sendCommand){
                AppController.getInstance().dispatchWithArgs(57, new Object[]{draft, node});
                return;
            }

            AppController.getInstance().dispatchWithArgs(54, new Object[]{draft, node});
            return;
        }

        if (command ==  removeFileCommand){

            if (draft == null || !(draft instanceof Message)){
                return;
            }

            draft.attachment = null;
            hasLink = false;

            removeCommand(removeFileCommand);
            addCommand(resendCommand);

            if (hasAttachment){
                delete(1);
            } else {
                delete(0);
            }
            return;
        }

        if (command == attachCommand){

            if (!composing && (messageField == null || messageField.getString().equals("")) && !hasImage && !hasAttachment){
                AppController.getInstance().showWarning(AppController.getInstance().getString(92));
                return;
            }

            if (draft == null){
                draft = new Message((short) 4);
            }

            pendingTarget = new AudioMessage((short) 4);

            draft.nodeIds = new int[]{8};
            draft.timestamp = TimeUtil.toTime(new Date().getTime());
            draft.messageState = 0;

            draft.text = messageField.getString();
            draft.setType((short) 4);

            AppController.getInstance().dispatchWithArgs(24, new Object[]{draft, pendingTarget});

            return;
        }

        if (command == downloadCommand){

            if (draft == null || !(draft instanceof Message) || draft.downloadUrl == null){
                return;
            }

            Downloader downloader = new Downloader(draft.downloadUrl, (byte) 2);
            Thread thread = new Thread(downloader);
            thread.start();

            return;
        }

        if (command == webCommand){
            AppController.getInstance().dispatchAction(56);
            return;
        }

        // dismiss the popup (requestInput)
        if (command == Alert.DISMISS_COMMAND){
            AppController.getInstance().show(this);

            if (errorField != null){
                AppController.getInstance().setCurrentItem(errorField);
            } else if (toField != null && composing){
                AppController.getInstance().setCurrentItem(toField);
            }
        }
    }

    public final void itemStateChanged(Item item) {
        if (item == messageField){
            AppController.getInstance().statusText = messageField.getString();
        }
    }
}
