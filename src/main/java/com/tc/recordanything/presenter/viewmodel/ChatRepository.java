/*
 * Persists AI chat sessions and their messages through query objects taken from the shared
 * database. A caller first obtains a session with getOrCreateLastSession, then appends messages
 * with insertMessage and reads them back with getMessages. It may also update the session mode or
 * clear its messages. Timestamps are seconds from DateTimeUtils. Most methods log and swallow
 * failures, but insertMessage lets exceptions reach the caller.
 */
package com.tc.recordanything.presenter.viewmodel;

import com.tc.recordanything.util.DateTimeUtils;
import com.tc.recordanything.util.ItemStatusUtil;
import com.tc.recordanything.util.log.LogUtil;

import database.DatabaseProvider;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;


import product.ChatMessage;
import product.ChatSession;
import product.Chat_messageQueries;
import product.Chat_sessionQueries;
import product.Database;

public final class ChatRepository {
    public final Database database;
    public final Chat_messageQueries messageQueries;
    public final Chat_sessionQueries sessionQueries;

    /**
     * Both query objects come from one Database instance, so sessions and messages share the same
     * underlying store.
     */
    public ChatRepository() {
        Database db = DatabaseProvider.INSTANCE.getDatabase();
        this.database = db;
        this.sessionQueries = db.getChat_sessionQueries();
        this.messageQueries = db.getChat_messageQueries();
    }

    /**
     * Default-argument entry point where each set mask bit replaces one argument: 0x10 gives a
     * null payload, 0x20 gives isError false and 0x40 gives the current time. For example, mask
     * 0x60 keeps jsonPayload but forces isError to false and createdAt to now.
     */
    public static ChatMessageRow insertMessage$default(ChatRepository repository, String sessionId, String role, String mode, String content, String jsonPayload, boolean isError, long createdAt, int mask, Object marker) {
        return repository.insertMessage(sessionId, role, mode, content, (mask & 0x10) != 0 ? null : jsonPayload, (mask & 0x20) != 0 ? false : isError, (mask & 0x40) != 0 ? DateTimeUtils.INSTANCE.currentTimeSeconds() : createdAt);
    }

    /**
     * Deletes every message of the session; errors are only logged, so the caller cannot tell a
     * failed delete from success.
     */
    public final void clearMessages(String sessionId) {
        try {
            this.messageQueries.deleteMessagesBySessionId(sessionId);
            LogUtil.logger.debug("IntentAI", "clearMessages: 已清空会话 " + sessionId + " 的消息");
        } catch (Exception e) {
            LogUtil.logger.errorWithThrowable("IntentAI", "clearMessages error: " + e.getMessage(), e);
        }
    }

    /**
     * Maps each stored row into a ChatMessageRow in query order; any failure yields an empty list,
     * which looks the same as a session with no messages.
     */
    public final List<ChatMessageRow> getMessages(String sessionId) {
        try {
            List<ChatMessage> messageList = this.messageQueries.getMessagesBySessionId(sessionId).executeAsList();
            LogUtil.logger.debug("IntentAI", "getMessages: session=" + sessionId + ", count=" + messageList.size());
            List<ChatMessageRow> messages = new ArrayList<>(messageList.size());
            for (ChatMessage chatMessage : messageList) {
                CharSequence content = chatMessage.getContent();
                // Walks the content once; the result is not used.
                for (int i = 0; i < content.length(); i++) {
                    content.charAt(i);
                }
                messages.add(new ChatMessageRow(chatMessage.getMessage_id(), chatMessage.getSession_id(), chatMessage.getRole(), chatMessage.getMode(), chatMessage.getContent(), chatMessage.getJson_payload(), chatMessage.is_error(), chatMessage.getCreated_at()));
            }
            return messages;
        } catch (Exception e) {
            LogUtil.logger.errorWithThrowable("IntentAI", "getMessages error: " + e.getMessage(), e);
            return kotlin.collections.CollectionsKt.emptyList();
        }
    }

    /**
     * Returns whatever session the last-session query picks, keeping that session's own mode even
     * if the requested mode differs. Only when none exists does it insert a new session with the
     * default title and the given mode.
     */
    public final com.tc.recordanything.presenter.viewmodel.ChatSession getOrCreateLastSession(String mode) {
        try {
            ChatSession lastSession = this.sessionQueries.getLastSession().executeAsOneOrNull();
            if (lastSession != null) {
                LogUtil.logger.debug("IntentAI", "getOrCreateLastSession: 使用上次会话 " + lastSession.getSession_id() + ", mode=" + lastSession.getLast_mode());
                return new com.tc.recordanything.presenter.viewmodel.ChatSession(lastSession.getSession_id(), lastSession.getTitle(), lastSession.getLast_mode(), lastSession.getCreated_at(), lastSession.getUpdated_at());
            }
            String sessionId = ItemStatusUtil.INSTANCE.newRandomId();
            long now = DateTimeUtils.INSTANCE.currentTimeSeconds();
            this.sessionQueries.insertSession(sessionId, "AI会话", mode, now, now);
            LogUtil.logger.debug("IntentAI", "getOrCreateLastSession: 创建新会话 " + sessionId + ", mode=" + mode);
            return new com.tc.recordanything.presenter.viewmodel.ChatSession(sessionId, "AI会话", mode, now, now);
        } catch (Exception e) {
            LogUtil.logger.errorWithThrowable("IntentAI", "getOrCreateLastSession error: " + e.getMessage(), e);
            // On any failure a fresh session is inserted with no further guard, so an exception
            // from this insert propagates to the caller.
            String fallbackSessionId = ItemStatusUtil.INSTANCE.newRandomId();
            long fallbackNow = DateTimeUtils.INSTANCE.currentTimeSeconds();
            this.sessionQueries.insertSession(fallbackSessionId, "AI会话", mode, fallbackNow, fallbackNow);
            return new com.tc.recordanything.presenter.viewmodel.ChatSession(fallbackSessionId, "AI会话", mode, fallbackNow, fallbackNow);
        }
    }

    /**
     * Generates a random id, stores the message and returns a row mirroring what was stored, with
     * isError written as 1 or 0 in both.
     */
    public final ChatMessageRow insertMessage(String sessionId, String role, String mode, String content, String jsonPayload, boolean isError, long createdAt) {
        String messageId = ItemStatusUtil.INSTANCE.newRandomId();
        // Line endings are normalized only to count lines for the log; the stored content keeps
        // its original endings. For a\r\nb\rc the normalized text is a\nb\nc, giving 2 newlines
        // and length 5.
        String normalizedContent = content.replace("\r\n", "\n").replace("\r", "\n");
        int newlineCount = 0;
        for (int i = 0; i < normalizedContent.length(); i++) {
            if (normalizedContent.charAt(i) == '\n') {
                newlineCount++;
            }
        }
        LogUtil.logger.debug("IntentAI", "存储消息 - 角色: " + role + ", 换行符数量: " + newlineCount + ", 内容长度: " + normalizedContent.length());
        this.messageQueries.insertMessage(messageId, sessionId, role, mode, content, jsonPayload, isError ? 1L : 0L, createdAt);
        LogUtil.logger.debug("IntentAI", "insertMessage: role=" + role + ", mode=" + mode + ", isError=" + isError + ", msgId=" + messageId);
        return new ChatMessageRow(messageId, sessionId, role, mode, content, jsonPayload, isError ? 1L : 0L, createdAt);
    }

    /**
     * Sets the session's last mode and refreshes its updated time to now; the query takes mode,
     * time, then session id.
     */
    public final void updateLastMode(String sessionId, String mode) {
        try {
            this.sessionQueries.updateSessionMode(mode, DateTimeUtils.INSTANCE.currentTimeSeconds(), sessionId);
            LogUtil.logger.debug("IntentAI", "updateLastMode: " + mode + " for session=" + sessionId);
        } catch (Exception e) {
            LogUtil.logger.errorWithThrowable("IntentAI", "updateLastMode error: " + e.getMessage(), e);
        }
    }
}
