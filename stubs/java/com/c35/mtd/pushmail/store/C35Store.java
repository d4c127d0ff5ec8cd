// Stand-in for the 35 cloud push-mail client (vendor SDK, not served): no vendor server here.
package com.c35.mtd.pushmail.store;

import com.c35.mtd.pushmail.beans.Account;
import com.c35.mtd.pushmail.beans.C35Attachment;
import com.c35.mtd.pushmail.beans.C35Message;
import com.c35.mtd.pushmail.beans.FolderObj;
import com.c35.mtd.pushmail.command.request.BaseRequest;
import com.c35.mtd.pushmail.command.request.GetIdsByIdRequest;
import com.c35.mtd.pushmail.command.response.BaseResponse;
import com.c35.mtd.pushmail.command.response.GetFolderListResponse;
import com.c35.mtd.pushmail.command.response.GetMailsStatusResponse;
import com.c35.mtd.pushmail.exception.MessagingException;
import com.c35.mtd.pushmail.interfaces.AttDownLoadCallback;
import com.fsck.k9.mail.ProgressCallback;

import java.util.List;

/** The push-mail protocol client; Store.getInstance never yields one here. */
public abstract class C35Store extends Store {
    public abstract void openAndGetTicket() throws MessagingException;

    public abstract String getTiket();

    public abstract void closeSocket();

    public abstract void close();

    public abstract List<?> getFolderList(String ticket, GetFolderListResponse.GetFolderType type)
            throws MessagingException;

    public abstract void executeRequest(BaseRequest request, BaseResponse response, String command)
            throws MessagingException;

    public abstract List<String> getIdsById(String folderId, int count, String mailId,
                                            GetIdsByIdRequest.GetIdsType type) throws MessagingException;

    public abstract List<C35Message> getMailListByMailIds(List<String> mailIds, int previewSize)
            throws MessagingException;

    public abstract GetMailsStatusResponse getMailsStatus(String folderId, List<String> mailIds)
            throws MessagingException;

    public abstract BaseResponse commitMailsStatus(List<FolderObj> folders) throws MessagingException;

    public abstract void deleteMail(List<String> mailIds, boolean fromTrash) throws MessagingException;

    public abstract C35Message getMailById(String mailId, int start, int limit, int textType, int attachType)
            throws MessagingException;

    public abstract void downloadData(C35Attachment attachment, String dir, AttDownLoadCallback callback,
                                      int port) throws MessagingException;

    public abstract String fileViewByHtml(String mailId, String attachmentId, String cid, String format)
            throws MessagingException;

    public abstract void sendMail(C35Message message, Account account, ProgressCallback callback)
            throws MessagingException;
}
