/*
 * Models a chat message carrying a rating card that can ask whether the issue was resolved,
 * collect a star rating with per-star options and a free-text note, or do both. Static factories
 * build the card for a resolve step, a stars step or a merged step, or rebuild it from saved
 * history JSON, where submitted stars, chosen ids and labels are parsed and the card is marked
 * submitted. The absorb methods later merge history data into an existing card, and the
 * to...Params methods turn the current state into request bodies. Option lookups go through the
 * bound evaluate step's opinion array keyed by the card's current star, so the step and star must
 * be set before options resolve.
 */
package net.garrimex.data.model.rpa.msg;

import android.content.Context;
import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.UserSession;
import net.garrimex.core.net.json.JsonHelper;
import net.garrimex.data.logic.cs.rpa.factory.MessageFactory;
import net.garrimex.data.model.rpa.msg.base.Message;
import net.garrimex.data.model.rpa.step.RPAStep;
import net.garrimex.utils.DeviceUuidFactory;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 评价卡消息：一条消息承载「是否解决」+「满意度星级」两段信息。
 *
 * <p>展示阶段由 {@link RatingCollectionCard#getPhase()} 控制。
 */
public class RatingCollectionCardMessage extends Message {

	/**
	 * Holds the phase, star, resolve choice and guide texts, which this message reads and changes
	 * in place.
	 */
	private final RatingCollectionCard card;

	/** 绑定的评价步骤（星级选项、默认星级等）；未绑定时为 {@code null}。 */
	private RPAStep evaluateStep;

	/** 是否解决选项展示文案（来自 RPA 步骤选项，否则为本地化默认值） */
	private String resolveYesLabel;
	/**
	 * Both labels stay null until applyResolveLabels runs, so cards built by fromStarsStep or
	 * fromHistoryResolve return null from their getters.
	 */
	private String resolveNoLabel;

	/** 仅「历史 pendingEvaluate」恢复时有值。 */
	private String evaluateTicketId;
	/** 对应 RPA 步骤的 stepId */
	private String stepId = "";

	/** 当前选中的多选项 id 列表 */
	private final List<String> selectedOptionIds = new ArrayList<>();

	/** 从历史 evaluate 解析出的选项文案，渲染已提交选项时作为兜底。 */
	private final List<String> historicOptionLabels = new ArrayList<>();

	/** 评分附加留言 */
	private String inputFeedback = "";

	public RatingCollectionCardMessage(RatingCollectionCard card) {
		super(5);
		this.card = card;
		// 评价卡不可被引用
		setQuotable(false);
		// The message is flagged as outside the RPA procedure whichever factory builds it.
		setDuringRPAProcedure(false);
	}

	/** 仅「是否解决」的卡片，选项文案取自步骤。 */
	public static RatingCollectionCardMessage fromResolveStep(RPAStep step) {
		// The resolve-only card binds no evaluate step, so option lookups on it return null.
		RatingCollectionCardMessage message = new RatingCollectionCardMessage(RatingCollectionCard.fromResolveStep());
		message.applyResolveLabels(step);
		return message;
	}

	/** 仅星级/多选的卡片，绑定评价步骤。 */
	public static RatingCollectionCardMessage fromStarsStep(RPAStep step) {
		// Binding can set the step's default star as soon as the card is built, because a fresh
		// card has no star yet.
		RatingCollectionCardMessage message = new RatingCollectionCardMessage(RatingCollectionCard.fromStarsStep());
		message.bindEvaluateStep(step);
		return message;
	}

	/** 「是否解决」+ 星级合并卡：同一步骤同时提供解决选项与评价配置。 */
	public static RatingCollectionCardMessage fromMergedStep(RPAStep step, String resolveReply) {
		RatingCollectionCardMessage message = new RatingCollectionCardMessage(RatingCollectionCard.fromMergedStep());
		message.applyResolveLabels(step);
		message.bindEvaluateStep(step);
		message.getCard().setResolveGuide(resolveReply);
		// The stars guide is the step's satisfaction reply, or empty when no step is given.
		message.getCard().setStarsGuide(step == null ? "" : step.getSatisfactionReply());
		return message;
	}

	/**
	 * 历史恢复：从 type=pendingEvaluate 的历史消息构造一张星级卡（未提交态），
	 * 并带上 ticketId。
	 */
	public static RatingCollectionCardMessage fromPendingEvaluateHistory(String historyMsg, long timestamp) {
		JSONObject root = JsonHelper.getJsonObject(historyMsg);
		JSONObject wrap = MessageFactory.getContentObject(root);
		// When the history has no content object, or an empty one, the root itself is read as the
		// evaluate config.
		if (wrap == null || wrap.length() == 0) {
			wrap = root;
		}
		// A fresh step is filled from the config so the card gets star options and a default star
		// just as a live step would give it.
		RPAStep step = new RPAStep();
		step.applyEvaluateConfig(wrap);
		RatingCollectionCardMessage message = fromStarsStep(step);
		// The content object is searched first, then the root; if both lack ticketId,
		// isHistoricalPendingEvaluate stays false.
		String ticketId = JsonHelper.optString(wrap, "ticketId");
		if (isEmpty(ticketId)) {
			ticketId = JsonHelper.optString(root, "ticketId");
		}
		message.setEvaluateTicketId(ticketId);
		message.absorbGuideFromSpeech(MessageFactory.getPeeledContent(historyMsg));
		message.setTimestamp(timestamp);
		message.setNormalMessage(true);
		return (RatingCollectionCardMessage) MessageFactory.appendMessageId(historyMsg, message);
	}

	/** 历史恢复：仅携带「是否解决」点选结果的卡片。 */
	public static RatingCollectionCardMessage fromHistoryResolve(boolean resolved, String label) {
		RatingCollectionCardMessage message = new RatingCollectionCardMessage(RatingCollectionCard.fromResolveStep());
		message.getCard().selectResolved(resolved, label != null ? label : "");
		return message;
	}

	/**
	 * 历史中用户已提交的满意度评价：构造为 {@link RatingCollectionCard#fromStarsStep()} 并
	 * {@link RatingCollectionCard#markSubmitted()}。
	 */
	public static RatingCollectionCardMessage fromHistoricUserEvaluation(String historyMsg, long timestamp) {
		JSONObject root = JsonHelper.getJsonObject(historyMsg);
		JSONObject wrap = MessageFactory.getContentObject(root);
		if (wrap == null || wrap.length() == 0) {
			wrap = root;
		}
		// Both key spellings are accepted: a missing or non-positive starIndex falls through to
		// star_index, and if neither is positive the card keeps its unset star.
		int star = wrap.optInt("starIndex", 0);
		if (star <= 0) {
			star = wrap.optInt("star_index", 0);
		}
		String elseMsg = JsonHelper.optString(wrap, "elseMsg");
		// chooseList / choose_list 中每项取 id 与 msg（或 value）
		final List<String> savedSelectedIds = new ArrayList<>();
		final List<String> labelsFromChoose = new ArrayList<>();
		JSONArray chooseList = wrap.optJSONArray("chooseList");
		if (chooseList == null) {
			chooseList = wrap.optJSONArray("choose_list");
		}
		if (chooseList != null) {
			// Ids and labels are gathered independently, so an entry with a label but no id adds
			// only a label and the two lists can differ in length.
			for (int i = 0; i < chooseList.length(); i++) {
				JSONObject choice = JsonHelper.getJsonObject(chooseList, i);
				final String optionId = historicOptionId(choice);
				String label = JsonHelper.optString(choice, "msg");
				if (isEmpty(label)) {
					label = JsonHelper.optString(choice, "value");
				}
				if (!isEmpty(optionId)) {
					savedSelectedIds.add(optionId);
				}
				if (!isEmpty(label)) {
					labelsFromChoose.add(label);
				}
			}
		}
		// choose_info takes priority over evaluateContent as the text form of the chosen options.
		String chooseInfo = JsonHelper.optString(wrap, "choose_info");
		if (isEmpty(chooseInfo)) {
			chooseInfo = JsonHelper.optString(wrap, "evaluateContent");
		}
		// With no labels from chooseList, the text supplies the labels and, if elseMsg is empty,
		// the note; otherwise only the text after its first newline can become the note. Example:
		// no chooseList, choose_info "Fast, Polite\nThanks" and no elseMsg give labels [Fast,
		// Polite] and note Thanks.
		if (labelsFromChoose.isEmpty()) {
			elseMsg = parseChooseInfo(chooseInfo, labelsFromChoose, elseMsg);
		} else if (isEmpty(elseMsg)) {
			elseMsg = trailingChooseInfoText(chooseInfo);
		}
		RatingCollectionCardMessage message = new RatingCollectionCardMessage(RatingCollectionCard.fromStarsStep());
		if (star > 0) {
			message.getCard().setStar(star);
		}
		// No evaluate step is bound here, so getSubmittedOptionLabels will fall back to these
		// stored labels when rendering.
		message.selectedOptionIds.addAll(savedSelectedIds);
		message.historicOptionLabels.addAll(labelsFromChoose);
		message.setInputFeedback(elseMsg);
		message.getCard().markSubmitted();
		message.setTimestamp(timestamp);
		message.setNormalMessage(true);
		return (RatingCollectionCardMessage) MessageFactory.appendMessageId(historyMsg, message);
	}

	/** 判断「是否解决」文案是否代表未解决 */
	public static boolean looksUnresolved(String label) {
		if (label == null) {
			return false;
		}
		// Chinese labels match as substrings, English ones only as the whole trimmed text,
		// ignoring case: " Unresolved " returns true, "Not unresolved" returns false.
		String trimmed = label.trim();
		return trimmed.contains("未解决") || trimmed.equalsIgnoreCase("Unsolved") || trimmed.equalsIgnoreCase("Unresolved")
				|| trimmed.contains("未解決");
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * 解析历史 choose 项的 {@code id}；缺省/null 返回空串。数字或数字字符串会原样转成字符串 token。
	 */
	private static String historicOptionId(JSONObject choice) {
		// A numeric id such as 3 becomes "3"; a missing key, JSON null or the literal text null
		// all give an empty string.
		if (choice == null || !choice.has("id") || choice.isNull("id")) {
			return "";
		}
		Object rawId = choice.opt("id");
		if (rawId == null) {
			return "";
		}
		String id = String.valueOf(rawId).trim();
		if ("null".equals(id)) {
			return "";
		}
		return id;
	}

	/**
	 * 解析 choose_info：首行（或整行）为逗号分隔的选项文案；换行后的内容在 elseMsg 为空时作为留言返回。
	 */
	private static String parseChooseInfo(String info, List<String> optionLabelsOut, String elseMsg) {
		if (isEmpty(info)) {
			return elseMsg;
		}
		// Only the first newline splits the text; without one, text with no comma is added whole
		// after trimming, so "Fast" becomes one label.
		final int nl = info.indexOf('\n');
		if (nl >= 0) {
			String line1 = info.substring(0, nl);
			splitOptionLine(line1, optionLabelsOut);
			String rest = info.substring(nl + 1).trim();
			if (isEmpty(elseMsg)) {
				elseMsg = rest;
			}
			return elseMsg;
		}
		if (info.contains(",")) {
			splitOptionLine(info, optionLabelsOut);
		} else {
			optionLabelsOut.add(info.trim());
		}
		return elseMsg;
	}

	/**
	 * Single-line info never yields a note; otherwise the trimmed text after the first newline is
	 * returned.
	 */
	private static String trailingChooseInfoText(String info) {
		if (isEmpty(info)) {
			return "";
		}
		final int nl = info.indexOf('\n');
		if (nl < 0) {
			return "";
		}
		return info.substring(nl + 1).trim();
	}

	private static void splitOptionLine(String line, List<String> out) {
		if (isEmpty(line)) {
			return;
		}
		// Blank pieces between commas are dropped, so "A,,B " gives [A, B].
		String[] parts = line.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i] == null ? "" : parts[i].trim();
			if (!isEmpty(part)) {
				out.add(part);
			}
		}
	}

	/**
	 * 把历史「是否解决」文案吸收到卡片里。
	 * 仅在卡片可交互且尚未选择时生效。
	 */
	public boolean absorbHistoryResolveLabel(String historyResolveLabel) {
		// A null label selects resolved with an empty label, since looksUnresolved(null) is false;
		// a card that already has a choice or is not interactive is left as is, so the first
		// absorbed label wins.
		if (card != null && card.isInteractive() && card.getResolved() == null) {
			card.selectResolved(!looksUnresolved(historyResolveLabel),
					historyResolveLabel != null ? historyResolveLabel : "");
			return true;
		}
		return false;
	}

	/**
	 * 将已提交的历史 evaluate 数据（星级、多选、留言）吸收到当前卡并标记为已提交。
	 * 仅当仍在 {@link RatingCollectionCard.Phase#STARS_ONLY} 时生效。
	 * @return 是否成功并入已提交状态
	 */
	public boolean absorbHistoryEvaluationFrom(RatingCollectionCardMessage historicEvaluate) {
		if (historicEvaluate == null || historicEvaluate.getCard() == null || card == null) {
			return false;
		}
		// Only a stars-only card accepts the merge.
		if (card.getPhase() != RatingCollectionCard.Phase.STARS_ONLY) {
			return false;
		}
		// A positive historic star replaces the current one, ids and labels are always replaced
		// even by empty lists, and feedback is replaced only by a non-empty value.
		int historicStar = historicEvaluate.getCard().getStar();
		if (historicStar > 0) {
			card.setStar(historicStar);
		}
		selectedOptionIds.clear();
		selectedOptionIds.addAll(historicEvaluate.getSelectedOptionIds());
		historicOptionLabels.clear();
		// Labels come from the historic message's own lookup, which resolves ids against its own
		// step rather than this one.
		historicOptionLabels.addAll(historicEvaluate.getSubmittedOptionLabels());
		if (!isEmpty(historicEvaluate.getInputFeedback())) {
			setInputFeedback(historicEvaluate.getInputFeedback());
		}
		card.markSubmitted();
		return true;
	}

	/** 从已剥离的气泡内容（peeled）吸收 guide。 */
	public void absorbGuideFromSpeech(String peeledJson) {
		if (card != null) {
			card.absorbGuide(peeledJson);
		}
	}

	/** 将 src 卡片的两段 guide 文案拷贝给自己。 */
	public void copyGuidesFrom(RatingCollectionCard src) {
		if (card == null || src == null) {
			return;
		}
		card.setResolveGuide(src.getResolveGuide());
		card.setStarsGuide(src.getStarsGuide());
	}

	public RatingCollectionCard getCard() {
		return card;
	}

	/** 绑定的评价步骤；未绑定时为 null */
	public RPAStep getEvaluateStep() {
		return evaluateStep;
	}

	/** 是否解决选项展示文案 */
	public String getResolveYesLabel() {
		return resolveYesLabel;
	}

	public String getResolveNoLabel() {
		return resolveNoLabel;
	}

	/**
	 * Returns the live list, so callers that add or remove ids change what the params builders and
	 * validation see.
	 */
	public List<String> getSelectedOptionIds() {
		return selectedOptionIds;
	}

	/**
	 * 已提交后用于渲染的选中项文案：优先按当前星级的选项表查 {@link #selectedOptionIds} 对应的 {@code value}，
	 * 查不到时回退到历史文案。
	 */
	public List<String> getSubmittedOptionLabels() {
		final List<String> out = new ArrayList<>();
		final JSONArray ops = getOptionsForCurrentStar();
		if (ops == null || selectedOptionIds.isEmpty()) {
			out.addAll(historicOptionLabels);
			return out;
		}
		// For each selected id the first option with that id adds its value; unmatched ids or
		// empty values add nothing. Example: selection [2, 9] with option id 2 valued Fast gives
		// [Fast].
		for (int k = 0; k < selectedOptionIds.size(); k++) {
			final String id = selectedOptionIds.get(k);
			for (int i = 0; i < ops.length(); i++) {
				final JSONObject option = JsonHelper.getJsonObject(ops, i);
				if (id.equals(JsonHelper.optString(option, "id"))) {
					final String value = JsonHelper.optString(option, "value");
					if (!isEmpty(value)) {
						out.add(value);
					}
					break;
				}
			}
		}
		// Historic labels are used only when nothing resolved, so even one match hides them all.
		if (out.isEmpty()) {
			out.addAll(historicOptionLabels);
		}
		return out;
	}

	public String getEvaluateTicketId() {
		return evaluateTicketId != null ? evaluateTicketId : "";
	}

	public void setEvaluateTicketId(String evaluateTicketId) {
		this.evaluateTicketId = evaluateTicketId != null ? evaluateTicketId : "";
	}

	public String getStepId() {
		return stepId != null ? stepId : "";
	}

	public void setStepId(String stepId) {
		this.stepId = stepId != null ? stepId : "";
	}

	/** 是否来自历史 pendingEvaluate（带 ticketId） */
	public boolean isHistoricalPendingEvaluate() {
		// True only once a non-empty ticketId is set; of the factories, only
		// fromPendingEvaluateHistory sets one.
		return !isEmpty(evaluateTicketId);
	}

	public String getInputFeedback() {
		return inputFeedback != null ? inputFeedback : "";
	}

	public void setInputFeedback(String inputFeedback) {
		this.inputFeedback = inputFeedback != null ? inputFeedback : "";
	}

	/**
	 * 「是否解决」两个选项文案：默认取本地化文案，步骤带两个以上选项时用前两个选项的内容。
	 */
	public void applyResolveLabels(RPAStep step) {
		// Localized defaults are set first so each label falls back on its own: an empty first
		// option keeps the default yes label while the second option's content is still used.
		this.resolveYesLabel = ResResolver.getString("garrimex_resolution_yes");
		this.resolveNoLabel = ResResolver.getString("garrimex_resolution_no");
		if (step != null) {
			setStepId(step.getStepId());
		}
		// Fewer than two options leaves both defaults in place.
		if (step == null || ListUtil.isListEmpty(step.getOptionList()) || step.getOptionList().size() < 2) {
			return;
		}
		RPAStep.Option yesOption = step.getOptionList().get(0);
		RPAStep.Option noOption = step.getOptionList().get(1);
		if (yesOption != null && !isEmpty(yesOption.getContent())) {
			this.resolveYesLabel = yesOption.getContent();
		}
		if (noOption != null && !isEmpty(noOption.getContent())) {
			this.resolveNoLabel = noOption.getContent();
		}
	}

	/** 绑定评价步骤；卡片可交互且尚未选星时应用步骤的默认星级 */
	public void bindEvaluateStep(RPAStep step) {
		// A null step clears any earlier binding but keeps the current stepId.
		this.evaluateStep = step;
		if (step != null) {
			setStepId(step.getStepId());
		}
		if (step == null) {
			return;
		}
		int defaultStar = step.getDefaultStar();
		// The default applies only when positive, the card has no star and it is interactive, so
		// an existing star is never overwritten.
		if (defaultStar > 0 && card.getStar() == 0 && card.isInteractive()) {
			card.setStar(defaultStar);
		}
	}

	/** 提交「解决状态」的请求体 */
	public JSONObject toResolveParams(Context context, boolean resolved, String label) {
		// Reads no card state; the caller passes the chosen resolution and its label.
		JSONObject params = JsonHelper.getJsonObject();
		JsonHelper.put(params, "userId", UserSession.userKey);
		JsonHelper.put(params, "deviceId", DeviceUuidFactory.id(context));
		// 1 已解决 / 2 未解决
		JsonHelper.put(params, "resolveType", resolved ? 1 : 2);
		JsonHelper.put(params, "resolveMsg", label);
		return params;
	}

	/** 提交「星级 + 多选 + 留言」的请求体 */
	public JSONObject toEvaluateParams() {
		JSONArray chooseList = new JSONArray();
		SparseArray<JSONArray> opinionArray = evaluateStep == null ? null : evaluateStep.getOpinionArray();
		// With no bound step, no star, or no options for the star, chooseList is sent empty.
		if (opinionArray != null && card.getStar() > 0) {
			JSONArray ops = opinionArray.get(card.getStar());
			if (ops != null) {
				for (int i = 0; i < selectedOptionIds.size(); i++) {
					String id = selectedOptionIds.get(i);
					for (int j = 0; j < ops.length(); j++) {
						JSONObject option = JsonHelper.getJsonObject(ops, j);
						// Selected ids with no match in the current star's list are left out; each
						// match is sent with its id as a number and its value as msg.
						if (id.equals(JsonHelper.optString(option, "id"))) {
							String value = JsonHelper.optString(option, "value");
							JSONObject item = JsonHelper.getJsonObject();
							JsonHelper.put(item, "id", Integer.parseInt(id));
							JsonHelper.put(item, "msg", value);
							chooseList.put(item);
						}
					}
				}
			}
		}

		JSONObject params = JsonHelper.getJsonObject();
		// starIndex is sent even when it is 0.
		JsonHelper.put(params, "starIndex", card.getStar());
		JsonHelper.put(params, "elseMsg", getInputFeedback());
		JsonHelper.put(params, "chooseList", chooseList);
		JsonHelper.put(params, "userId", UserSession.userKey);
		// 历史 pendingEvaluate 提交时带上 ticketId
		if (!isEmpty(evaluateTicketId)) {
			JsonHelper.put(params, "ticketId", evaluateTicketId);
		}
		return params;
	}

	/** 合并卡提交的请求体：评价参数加上 resolveType 与 resolveMsg。 */
	public JSONObject toMergedEvaluateParams() {
		JSONObject params = toEvaluateParams();
		// A resolve choice that is still null is sent as unresolved.
		boolean resolved = card.getResolved() != null && card.getResolved();
		JsonHelper.put(params, "resolveType", resolved ? 1 : 2);
		// 未选择时传空串
		JsonHelper.put(params, "resolveMsg", card.getResolvedLabel() != null ? card.getResolvedLabel() : "");
		return params;
	}

	/** 当前选中的星级下，是否有必选项但还没选 */
	public boolean hasRequiredOptionsMissing() {
		// Any missing piece (step, required flag, star, option list) means there is nothing to
		// enforce.
		if (evaluateStep == null || !evaluateStep.isOptionRequired()) {
			return false;
		}
		if (card.getStar() <= 0) {
			return false;
		}
		SparseArray<JSONArray> opinionArray = evaluateStep.getOpinionArray();
		if (opinionArray == null) {
			return false;
		}
		JSONArray ops = opinionArray.get(card.getStar());
		if (ops == null || ops.length() <= 0) {
			return false;
		}
		// Checks only that some id is selected, not that the ids belong to the current star's
		// list.
		return selectedOptionIds.isEmpty();
	}

	/** 当前步骤允许选择的最大选项数 */
	public int getMaxOptionCount() {
		// Returns 0 when no step is bound.
		return evaluateStep != null ? evaluateStep.getMaxOptionCount() : 0;
	}

	/** 当前选中星级下的可选项；无数据时为 null */
	public JSONArray getOptionsForCurrentStar() {
		// The opinion array is keyed by star number, so a star with no entry also yields null.
		if (evaluateStep == null || evaluateStep.getOpinionArray() == null || card.getStar() <= 0) {
			return null;
		}
		return evaluateStep.getOpinionArray().get(card.getStar());
	}
}
