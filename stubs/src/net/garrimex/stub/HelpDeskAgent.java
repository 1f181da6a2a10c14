package net.garrimex.stub;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The help desk's agent side of the chat: one ticket per user ("<appId>/<userKey>"), opened when
 * the user asks the bot for an agent. It keeps the conversation, acknowledges each message of
 * the user by its time, and answers, withdraws and ends the ticket through this Java API (a test
 * or the example plays the agent). The user's rating is kept with the ticket. The seed (chat.json's
 * agent "tickets") may hold open tickets: {"<appId>/<userKey>": [[time, the agent's name or "", text]]}.
 */
public class HelpDeskAgent {

    /**
     * One ticket: its id, its messages (time, the agent's name or "" for the user, text, and for
     * the user's the id of the message that it quotes), its state.
     */
    private class Ticket {
        final String id = "CS" + ++openedTickets;
        final long openedAt = System.currentTimeMillis();
        final List<Object[]> messages = new ArrayList<>();
        boolean finished;
        JSONObject rating;
    }

    private final ChatArea chat;
    private final JSONObject config;
    private final Map<String, Ticket> tickets = new HashMap<>();
    private int openedTickets;
    private boolean acknowledging = true;

    HelpDeskAgent(ChatArea chat, JSONObject config) throws JSONException {
        this.chat = chat;
        this.config = config;
        JSONObject seeded = config.optJSONObject("tickets");
        for (String user : seeded == null ? new ArrayList<String>() : seeded.keySet()) {
            Ticket ticket = new Ticket();
            JSONArray messages = seeded.getJSONArray(user);
            for (int i = 0; i < messages.length(); i++) {
                JSONArray m = messages.getJSONArray(i);
                ticket.messages.add(new Object[]{m.getLong(0), m.getString(1), m.getString(2)});
            }
            tickets.put(user, ticket);
        }
    }

    /** Whether the question asks for an agent. */
    boolean isAskedFor(String question) {
        JSONArray keywords = config.optJSONArray("keywords");
        for (int i = 0; keywords != null && i < keywords.length(); i++) {
            if (question.toLowerCase().contains(keywords.optString(i))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Opens a ticket (unless one is open); returns what the bot says.
     */
    synchronized String handOver(String user) {
        Ticket ticket = tickets.get(user);
        if (ticket == null || ticket.rating != null) {
            tickets.put(user, new Ticket());
        }
        return config.optString("handOver");
    }

    /**
     * The login answer: the ticket's state and the rating reasons; to the agent's page (type 2)
     * also the ticket's latest page of messages.
     */
    synchronized JSONObject login(String user, int type) throws JSONException {
        Ticket ticket = tickets.get(user);
        JSONObject extra = new JSONObject().put("hasTicket", ticket != null && ticket.rating == null)
                .put("customerType", ticket == null ? 1 : 2)
                .put("isEvaluate", ticket != null && ticket.finished);
        JSONObject answer = new JSONObject().put("status", 0).put("chatExtraInfo", extra.toString())
                .put("evaluation", config.optJSONArray("evaluation").toString());
        if (ticket != null && type == 2) {
            answer.put("chatHistoryContent", page(ticket, 0).toString());
        }
        return answer;
    }

    /**
     * The home's ticket card: the user's open ticket (as login's hasTicket: its ticketId, and
     * customerType 2 as login gives it) with its latest message (summary, messageTime, senderType 1
     * the agent or 2 the user, hasUnread while the agent's is the latest), or null.
     */
    synchronized JSONObject card(String user) throws JSONException {
        Ticket ticket = tickets.get(user);
        if (ticket == null || ticket.rating != null) {
            return null;
        }
        Object[] last = ticket.messages.isEmpty() ? new Object[]{ticket.openedAt, "", ""}
                : ticket.messages.get(ticket.messages.size() - 1);
        boolean agent = !((String) last[1]).isEmpty();
        return new JSONObject().put("ticketId", ticket.id).put("customerType", 2)
                .put("summary", last[2]).put("messageTime", last[0])
                .put("senderType", agent ? 1 : 2).put("hasUnread", agent);
    }

    /**
     * Page 0 is the latest pageSize messages, page 1 those before, and so on, as the chat history
     * keys them: "<time>" the user's, "<time>|<name>" the agent's, assigneeinfo the agent's
     * nickname, chatTimestamp the ticket's opening, refMsgIds the message that each of the user's
     * quotes ("<time>": id).
     */
    synchronized JSONObject page(String user, int page) throws JSONException {
        Ticket ticket = tickets.get(user);
        return ticket == null ? new JSONObject() : page(ticket, page);
    }

    private JSONObject page(Ticket ticket, int page) throws JSONException {
        int size = config.optInt("pageSize");
        int end = Math.max(0, ticket.messages.size() - page * size);
        JSONObject history = new JSONObject();
        JSONObject refMsgIds = new JSONObject();
        for (Object[] message : ticket.messages.subList(Math.max(0, end - size), end)) {
            String name = (String) message[1];
            history.put(message[0] + (name.isEmpty() ? "" : "|" + name), message[2]);
            if (message.length > 3) {
                refMsgIds.put(String.valueOf(message[0]), message[3]);
            }
        }
        history.put("refMsgIds", refMsgIds);
        if (page == 0) {
            history.put("chatTimestamp", String.valueOf(ticket.openedAt));
        }
        history.put("assigneeinfo", new JSONArray().put(new JSONObject()
                .put("username", config.optString("name")).put("nickname", config.optString("nickname"))).toString());
        return history;
    }

    /**
     * A message of the user: kept on the open ticket and acknowledged (unless acknowledging is
     * off, or no ticket is open).
     */
    synchronized JSONObject received(String user, JSONObject message) throws JSONException {
        Ticket ticket = tickets.get(user);
        if (ticket == null || ticket.finished || !acknowledging) {
            return null;
        }
        ticket.messages.add(new Object[]{message.optLong("timeStamp"), "", message.optString("msg"),
                message.optString("refMsgId")});
        return new JSONObject().put("timeStamp", message.optLong("timeStamp"));
    }

    synchronized void rated(String user, JSONObject rating) {
        Ticket ticket = tickets.get(user);
        if (ticket != null) {
            ticket.rating = rating;
        }
    }

    /** Off: the user's messages go unacknowledged, as when the help desk is down. */
    public synchronized void setAcknowledging(boolean acknowledging) {
        this.acknowledging = acknowledging;
    }

    /** The agent answers; returns the answer's time. */
    public synchronized long reply(String user, String text) throws JSONException {
        long time = System.currentTimeMillis();
        tickets.get(user).messages.add(new Object[]{time, config.optString("name"), text});
        chat.publish(user, "support.reply", new JSONObject().put("time", time).put("msg", text)
                .put("nickname", config.optString("nickname")));
        return time;
    }

    /** The agent withdraws the answer of that time. */
    public synchronized void withdraw(String user, long time) throws JSONException {
        tickets.get(user).messages.removeIf(message -> (long) message[0] == time);
        chat.publish(user, "support.withdraw", new JSONObject().put("withdrawkey", time));
    }

    /** The agent ends the ticket; the user is asked to rate it. */
    public synchronized void finish(String user) throws JSONException {
        tickets.get(user).finished = true;
        chat.publish(user, "ticket.finished", new JSONObject());
    }

    /** The user's messages on the ticket, oldest first (text or a file's URL). */
    public synchronized List<String> userMessages(String user) {
        List<String> texts = new ArrayList<>();
        for (Object[] message : tickets.get(user).messages) {
            if (((String) message[1]).isEmpty()) {
                texts.add((String) message[2]);
            }
        }
        return texts;
    }

    /** The user's rating of the ticket {starIndex, elseMsg, chooseList}, or null. */
    public synchronized JSONObject rating(String user) {
        return tickets.get(user).rating;
    }
}
