/*
 * Builds the bot's replies as JSON wrapped in an ElvaBotMsg: a welcome reply, and a local reply
 * found by comparing the user's input with each downloaded pair's question and its similar
 * questions. Both sides go through the same normalize step, so a match means the same lowercased
 * words of letters and digits. A reply with no match carries stupid set to true.
 */
package net.garrimex.ui.helper;

import java.util.Locale;

import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.localize.data.QAPairsHelper;
import net.garrimex.data.model.cs.ElvaBotMsg;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The bot's local answers, from the downloaded Q&A pairs: a question that is one of them, or one
 * of their similar questions (ignoring case, spaces and punctuation), gets its answer here; any
 * other is "stupid" and goes to the help desk's bot.
 */
public class ElvaBotHelper {

    public static ElvaBotMsg getDefaultReply() {
        JSONObject reply = new JSONObject();
        String welcome = ResResolver.getString("garrimex_bot_welcome");
        JsonHelper.put(reply, "msg", welcome);
        // An empty welcome text marks the welcome reply as stupid, the same flag a reply with no
        // local answer gets.
        JsonHelper.put(reply, "stupid", welcome.isEmpty());
        return new ElvaBotMsg(reply.toString());
    }

    public static ElvaBotMsg getLocalReply(String input) {
        JSONObject reply = new JSONObject();
        JsonHelper.put(reply, "userInput", input);
        JSONObject pair = findPair(normalize(input));
        if (pair == null) {
            JsonHelper.put(reply, "msg", ResResolver.getString("garrimex_bot_no_answer"));
            JsonHelper.put(reply, "stupid", true);
        } else {
            JsonHelper.put(reply, "msg", JsonHelper.optString(pair, "noHtmlContent"));
        }
        return new ElvaBotMsg(reply.toString());
    }

    private static JSONObject findPair(String input) {
        JSONArray pairs = QAPairsHelper.INSTANCE.getRawJsonArray();
        // The empty check sits in the loop condition, so input that normalizes to nothing, such as
        // "?!", never matches a pair, not even one whose question is also empty.
        for (int i = 0; !input.isEmpty() && i < pairs.length(); i++) {
            JSONObject pair = JsonHelper.getJsonObject(pairs, i);
            if (input.equals(normalize(JsonHelper.optString(pair, "question")))) {
                return pair;
            }
            JSONArray similar = JsonHelper.getJsonArray(pair, "similarityQuestion");
            for (int j = 0; j < similar.length(); j++) {
                if (input.equals(normalize(similar.optString(j)))) {
                    return pair;
                }
            }
        }
        return null;
    }

    private static String normalize(String text) {
        // Each run of characters that are not letters or digits becomes one space, then the ends
        // are trimmed: "Hello,  World!" gives "hello world"; null gives "".
        return text == null ? "" : text.toLowerCase(Locale.ROOT).replaceAll("[^\\p{L}\\p{N}]+", " ").trim();
    }
}
