/*
 * An emoji-capable text field that keeps '@nickname' mentions as colored units and tracks each
 * one's user data and character range in the mentions list. insertMention and setMentionUserList
 * add entries and color spans. MentionTextWatcher keeps the stored offsets current by dropping
 * mentions that a replaced range swallows and shifting later ones. onSelectionChanged pushes the
 * cursor out of mentions. MentionInputConnection makes backspace first select a whole mention and
 * then delete it, with deletingMention and pendingMention carrying that two-step state between key
 * events and selection callbacks. Typing a single '@' notifies the input listener, and
 * getMentionUserList turns the tracked entries back into MentionUser objects.
 */
package com.valtemex.melody.weiget.ui.detail;

import android.content.Context;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.widget.EditText;
import android.widget.TextView;

import com.valtemex.melody.MainApplication;
import com.valtemex.melody.api.restapi.requestbody.MentionUser;
import com.valtemex.melody.utils.db.home.RecentAtDataBean;

import androidx.annotation.NonNull;

import com.vanniktech.emoji.EmojiEditText;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class MentionEditText extends EmojiEditText {

    /**
     * Tracked mentions with their current offsets; insertMention places each new entry after those
     * starting before the cursor, and the watcher edits offsets in place.
     */
    private ArrayList<MentionSpan> mentions;
    private final String mentionFormat;
    /**
     * True between the backspace that selects a whole mention and the next backspace, which
     * deletes it; reset on any backspace with no mention under the cursor.
     */
    private boolean deletingMention;
    /**
     * The mention last selected for deletion; while the selection equals its range,
     * onSelectionChanged leaves the selection alone.
     */
    private MentionSpan pendingMention;
    /**
     * Created once by setText and reused for every post.
     */
    private Runnable cursorToEndRunnable;
    /**
     * Color for new mention spans; -1 is opaque white as an ARGB int.
     */
    private int mentionColor;
    private OnMentionInputListener inputListener;
    private OnMentionTextChangedListener textChangedListener;
    /**
     * Registered in initMentions; setMentionUserList detaches it while it rebuilds the text.
     */
    public MentionEditText.MentionTextWatcher mentionWatcher;

    public MentionEditText(Context context) {
        super(context);
        mentionFormat = "[Mention:%s, %s]";
        mentionColor = -1;
        // The watcher must exist before initMentions registers it.
        mentionWatcher = new MentionTextWatcher();
        initMentions();
    }

    public MentionEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        mentionFormat = "[Mention:%s, %s]";
        mentionColor = -1;
        mentionWatcher = new MentionTextWatcher();
        initMentions();
    }

    public MentionEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mentionFormat = "[Mention:%s, %s]";
        this.mentionColor = -1;
        this.mentionWatcher = new MentionTextWatcher();
        this.initMentions();
    }

    /**
     * Returns the first listed mention whose range covers the selection with both edges inclusive,
     * so a cursor right at a mention's start or end counts; with a mention at 3..8, the selections
     * 3..3, 5..6 and 8..8 match but 2..4 does not. Null when nothing matches.
     */
    private MentionEditText.MentionSpan findMentionContaining(int selectionStart, int selectionEnd) {
        if (mentions == null) {
            return null;
        } else {
            Iterator iterator = mentions.iterator();

            MentionEditText.MentionSpan span;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                span = (MentionEditText.MentionSpan) iterator.next();
            } while (!MentionEditText.MentionSpan.containsRange(span, selectionStart, selectionEnd));

            return span;
        }
    }

    /**
     * Returns the first mention with either selection edge strictly inside it; with a mention at
     * 3..8, a cursor at 5 matches but one at 3 or 8 does not.
     */
    private MentionEditText.MentionSpan findMentionOverlapping(int selectionStart, int selectionEnd) {
        if (mentions == null) {
            return null;
        } else {
            Iterator iterator = mentions.iterator();

            MentionEditText.MentionSpan span;
            do {
                if (!iterator.hasNext()) {
                    return null;
                }

                span = (MentionEditText.MentionSpan) iterator.next();
            } while (!MentionEditText.MentionSpan.overlapsRange(span, selectionStart, selectionEnd));

            return span;
        }
    }

    /**
     * Counts mentions whose start is at or after the cursor; with mentions at 3 and 12 and the
     * cursor at 10, the result is 1.
     */
    private int countMentionsAfterCursor(Editable text) {
        int count = 0;

        MentionEditText.MentionSpan span;
        // The update clause runs after the body has fetched span, so each mention adds 1 unless it
        // starts before the cursor.
        for (Iterator iterator = mentions.iterator(); iterator.hasNext(); count += this.getSelectionStart() > span.start ? 0 : 1) {
            span = (MentionEditText.MentionSpan) iterator.next();
        }

        return count;
    }

    private void initMentions() {
        mentions = new ArrayList();
        mentionColor = -1;
        this.addTextChangedListener(mentionWatcher);
    }

    /**
     * Builds a new list in stored order; it is empty when no mentions are tracked.
     */
    public List<MentionUser> getMentionUserList() {
        List<MentionUser> userList = new ArrayList();
        Iterator iterator = mentions.iterator();

        while (iterator.hasNext()) {
            MentionEditText.MentionSpan mentionSpan = (MentionEditText.MentionSpan) iterator.next();
            userList.add(mentionSpan.toMentionUser());
        }

        return userList;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Wraps the platform connection so that keyboard deletes pass through the mention-aware
        // backspace handling.
        return new MentionInputConnection(super.onCreateInputConnection(outAttrs), true, this);
    }

    // Keeps the cursor or selection from landing inside a mention.
    @Override
    public void onSelectionChanged(int selectionStart, int selectionEnd) {
        super.onSelectionChanged(selectionStart, selectionEnd);
        // Skipped when the selection is exactly the mention picked for deletion, so the two-step
        // backspace keeps its selection.
        if (pendingMention == null || !MentionEditText.MentionSpan.isExactRange(pendingMention, selectionStart, selectionEnd)) {
            MentionEditText.MentionSpan span = this.findMentionContaining(selectionStart, selectionEnd);
            // When the selection ends exactly at the end of a mention that covers it, the pending
            // delete state is cleared, so the next backspace there selects that mention again.
            if (span != null && span.end == selectionEnd) {
                deletingMention = false;
            }

            // setSelection below calls back into this method with the new range; that range sits
            // on the mention's edges, no longer overlaps it, and so ends the recursion.
            MentionEditText.MentionSpan touching = this.findMentionOverlapping(selectionStart, selectionEnd);
            if (touching != null) {
                try {
                    if (selectionStart == selectionEnd) {
                        // A bare cursor inside a mention jumps to the nearer edge; with a mention
                        // at 3..8, a cursor at 5 goes to 3 and one at 6 goes to 8.
                        this.setSelection(MentionEditText.MentionSpan.nearestEdge(touching, selectionStart));
                    } else {
                        // A range whose end falls inside the mention is stretched to the mention's
                        // end; one whose start falls inside it is pulled back to its start. Both
                        // checks use the bounds passed in.
                        if (selectionEnd < touching.end) {
                            this.setSelection(selectionStart, touching.end);
                        }

                        if (selectionStart > touching.start) {
                            this.setSelection(touching.start, selectionEnd);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.i("TAG", "setSelectionError");
                }

            }
        }
    }

    /**
     * Empties the list before setText, so the watcher finds no mentions to scan when the old text
     * is replaced.
     */
    public void clearMentions() {
        mentions.clear();
        setText("");
    }

    /**
     * Only spans created after the call use the new color.
     */
    public void setMentionColor(int color) {
        mentionColor = color;
    }

    /**
     * Same effect as setMentionColor.
     */
    public void setMentionTextColor(int color) {
        mentionColor = color;
    }

    /**
     * Rebuilds mention spans from the current text for users given in text order and appends them
     * to the tracked list.
     */
    public void setMentionUserList(@NotNull List<? extends MentionUser> users) {
        // Detached because setText replaces the whole text as one change from offset 0, and
        // beforeTextChanged would then drop every mention just added.
        removeTextChangedListener(mentionWatcher);

        try {
            String str = getText().toString();
            Log.i("TAG", "setMentionUserList: str=" + str);
            int pos = 0;
            // Built from the plain string, so spans on the old text are not carried over.
            SpannableStringBuilder ssb = new SpannableStringBuilder(str);
            Iterator iterator = users.iterator();

            while (iterator.hasNext()) {
                MentionUser user = (MentionUser) iterator.next();
                // Nicknames are searched in order, each one after the previous match and preceded
                // by '@'. Users whose mention is not found further on are skipped.
                int indexOf = str.indexOf("@" + user.nickname, pos);
                Log.i("TAG", "setMentionUserList: indexOf=" + indexOf);
                if (indexOf != -1) {
                    // Worked example: in "hi @Ann and @Bo", "@Ann" is found at 3, giving the span
                    // 3..7 and pos 7; "@Bo" is then found at 12, giving 12..15.
                    indexOf++;
                    ForegroundColorSpan span = new ForegroundColorSpan(mentionColor);
                    ssb.setSpan(span, indexOf - 1, indexOf + user.nickname.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    pos = indexOf + user.nickname.length();
                    MentionEditText.MentionSpan mentionSpan = new MentionEditText.MentionSpan(user.id, user.nickname, user.avatar, user.slothId, indexOf - 1, indexOf + user.nickname.length());
                    mentions.add(mentionSpan);
                }
            }

            setText(ssb);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reattached after the catch, so the watcher is active again even if the loop threw.
        this.addTextChangedListener(mentionWatcher);
    }

    public void setOnMentionInputListener(OnMentionInputListener listener) {
        inputListener = listener;
    }

    public void setOnMentionTextChangedListener(OnMentionTextChangedListener listener) {
        textChangedListener = listener;
    }

    /**
     * Every text replacement, including setText(CharSequence) calls that route here, schedules the
     * cursor to move to the end; it is posted, so it runs later and reads the length at that time.
     */
    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        if (cursorToEndRunnable == null) {
            cursorToEndRunnable = new Runnable() {
                @Override
                public void run() {
                    MentionEditText.this.setSelection(MentionEditText.this.getText().length());
                }
            };
        }

        post(cursorToEndRunnable);
    }


    /**
     * Inserts nickname at the cursor, taking the character just before it to be the '@' that
     * opened the mention. It records a mention from that '@' to the end of the name. Nothing
     * happens at offset 0, since there is no room for an '@'. follow goes only into the
     * recent-mentions record.
     */
    public void insertMention(long id, String nickname, String avatar, String slothId, int follow) {
        Editable editableText = getText();
        int st = getSelectionStart();
        if (st != 0) {
            int end = st + nickname.length();
            // Counted before the insert, which moves the cursor; before is the list index that
            // keeps entries starting before the cursor ahead of the new one.
            int count = countMentionsAfterCursor(editableText);
            int before = mentions.size() - count;
            // The insert runs through the watcher, which shifts mentions starting at or after st
            // by the name's length; its count is not 1, so no trigger fires. For example, "hi @"
            // with the cursor at 4 and "Ann" yields "hi @Ann" with a mention at 3..7.
            editableText.insert(st, nickname);
            ForegroundColorSpan span = new ForegroundColorSpan(mentionColor);
            // The span starts one character earlier to cover the preceding '@'.
            editableText.setSpan(span, st - 1, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            MentionEditText.MentionSpan mentionSpan = new MentionEditText.MentionSpan(id, nickname, avatar, slothId, st - 1, end);
            mentions.add(before, mentionSpan);
            // Remember the user in the recent mentions, keeping at most five entries.
            new Thread(() -> {
                List<RecentAtDataBean> allDataBeanList = MainApplication.getApplicationInstance().getDatabase2().recentAtDao().getAllQuery();
                if (allDataBeanList.size() >= 5) {
                    // Sorted ascending by timestamp, so element 0 is the oldest entry; it is
                    // deleted by its user id before the new one is stored.
                    Collections.sort(allDataBeanList, (o1, o2) -> Long.compare(o1.getTimestamp(), o2.getTimestamp()));
                    MainApplication.getApplicationInstance().getDatabase2().recentAtDao().deleteLast(allDataBeanList.get(0).getUserId());
                }
                // A null slothId is stored as an empty string.
                MainApplication.getApplicationInstance().getDatabase2().recentAtDao().insert(new RecentAtDataBean(id, slothId == null ? "" : slothId, nickname, avatar, System.currentTimeMillis(), follow));
            }).start();
        }

    }

    public void insertMentionUser(MentionUser user) {
        // Inserts with follow set to 0.
        insertMention(user.id, user.nickname, user.avatar, user.slothId, 0);
    }

    /**
     * A mention's user data plus its offsets, from the '@' to just past the nickname, the same
     * bounds as its color span. The static helpers expose the private range checks to the outer
     * class, and compareTo orders by start.
     */
    public static class MentionSpan implements Comparable {
        public long userId;
        public String nickname;
        public String avatar;
        public String slothId;
        public int start;
        public int end;

        private MentionSpan(long userId, String nickname, String avatar, String slothId, int start, int end) {
            this.userId = userId;
            this.nickname = nickname;
            this.start = start;
            this.end = end;
            this.avatar = avatar;
            this.slothId = slothId;
        }

        /**
         * True when the whole mention lies inside the given range; the watcher uses it to drop
         * mentions that a replaced range swallows.
         */
        private boolean isWithin(int start, int end) {
            return this.start >= start && this.end <= end;
        }

        private void shift(int shiftBy) {
            start += shiftBy;
            end += shiftBy;
        }

        /**
         * Strict on both sides: an edge equal to this.start or this.end is not an overlap.
         */
        private boolean overlaps(int start, int end) {
            return start > this.start && start < this.end || end > this.start && end < this.end;
        }

        private boolean covers(int start, int end) {
            return this.start <= start && this.end >= end;
        }

        /**
         * Accepts either order, so a selection set from the mention's end back to its start, as
         * sendKeyEvent does, still matches.
         */
        private boolean matchesRange(int start, int end) {
            return this.start == start && this.end == end || this.start == end && this.end == start;
        }

        private int pickNearestEdge(int offset) {
            int distToStart = offset - this.start;
            int distToEnd = this.end - offset;
            // Ties go to the end; a mention at 3..7 with offset 5 has distances 2 and 2 and
            // returns 7.
            return distToStart - distToEnd >= 0 ? this.end : this.start;
        }

        @Override
        public int compareTo(@NonNull Object o) {
            // The subtraction is negative, zero or positive by start; both values are text
            // offsets, so it stays within int range.
            return this.start - ((MentionEditText.MentionSpan) o).start;
        }

        public MentionUser toMentionUser() {
            return new MentionUser(userId, nickname, avatar, slothId);
        }

        static int nearestEdge(MentionEditText.MentionSpan span, int offset) {
            return span.pickNearestEdge(offset);
        }

        static boolean containsRange(MentionEditText.MentionSpan span, int selectionStart, int selectionEnd) {
            return span.covers(selectionStart, selectionEnd);
        }

        static boolean overlapsRange(MentionEditText.MentionSpan span, int selectionStart, int selectionEnd) {
            return span.overlaps(selectionStart, selectionEnd);
        }

        static boolean isExactRange(MentionEditText.MentionSpan span, int selectionStart, int selectionEnd) {
            return span.matchesRange(selectionStart, selectionEnd);
        }

        static boolean isWithin(MentionEditText.MentionSpan span, int selectionStart, int selectionEnd) {
            return span.isWithin(selectionStart, selectionEnd);
        }

        static void shiftBy(MentionEditText.MentionSpan span, int shiftBy) {
            span.shift(shiftBy);
        }
    }

    public class MentionInputConnection extends InputConnectionWrapper {

        /**
         * The owning field, read for the selection the keyboard deletes from.
         */
        private EditText editText;

        private MentionInputConnection(InputConnection target, boolean mutable, MentionEditText editText) {
            super(target, mutable);
            this.editText = editText;
        }

        // A first backspace inside a mention selects the whole mention; the next one deletes it.
        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_DEL) {
                int start = editText.getSelectionStart();
                int end = editText.getSelectionEnd();
                // Inclusive match, so a cursor right after a mention's last character finds it.
                MentionEditText.MentionSpan span = MentionEditText.this.findMentionAt(start, end);
                if (span == null) {
                    MentionEditText.this.setDeletingMention(false);
                    return super.sendKeyEvent(event);
                }

                // With the cursor at the mention's start, backspace deletes the character before
                // the mention, so the event passes through.
                if (!MentionEditText.this.getDeletingMention() && start != span.start) {
                    MentionEditText.this.setDeletingMention(true);
                    MentionEditText.this.setPendingMention(span);
                    // pendingMention is set first so that onSelectionChanged leaves this
                    // end-to-start selection in place; returning true consumes the key, so nothing
                    // is deleted yet.
                    this.setSelection(span.end, span.start);
                    return true;
                }

                // Second press: the whole mention is selected, so the passed-on event deletes it
                // and the watcher removes its entry.
                MentionEditText.this.setDeletingMention(false);
                return super.sendKeyEvent(event);
            } else {
                return super.sendKeyEvent(event);
            }
        }

        // Single-character deletes are turned into backspace key events so sendKeyEvent handles them.
        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            if (beforeLength == 1 && afterLength == 0) {
                // The up event is sent only if the down event returned true, and the result is
                // true only when both succeed.
                return this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL)) && this.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
            } else {
                // Longer or forward deletes skip the two-step handling.
                return super.deleteSurroundingText(beforeLength, afterLength);
            }
        }
    }

    private MentionEditText.MentionSpan findMentionAt(int start, int end) {
        // Same inclusive lookup, used by the input connection.
        return this.findMentionContaining(start, end);
    }

    private boolean getDeletingMention() {
        return deletingMention;
    }

    private void setDeletingMention(boolean deletingMention) {
        this.deletingMention = deletingMention;
    }

    private void setPendingMention(MentionEditText.MentionSpan span) {
        pendingMention = span;
    }

    public class MentionTextWatcher implements TextWatcher {

        private MentionTextWatcher() {

        }

        // Drops mentions inside the replaced range and shifts the ones after it.
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Editable editable = MentionEditText.this.getText();
            // A change starting at the very end, such as an append, cannot touch any mention, so
            // it is skipped.
            if (start < editable.length()) {
                int end = start + count;
                // Net length change; replacing 2 characters with 5 shifts later mentions by 3.
                int countDiff = after - count;
                // Color spans that intersect a nonempty replaced range are stripped, including
                // spans only partly inside it.
                if (start != end && !MentionEditText.this.mentions.isEmpty()) {
                    ForegroundColorSpan[] spans = editable.getSpans(start, end, ForegroundColorSpan.class);
                    int spanCount = spans.length;

                    for (int index = 0; index < spanCount; ++index) {
                        ForegroundColorSpan span = spans[index];
                        editable.removeSpan(span);
                    }
                }

                Iterator iterator = MentionEditText.this.mentions.iterator();

                while (iterator.hasNext()) {
                    MentionEditText.MentionSpan mentionSpan = (MentionEditText.MentionSpan) iterator.next();
                    // Deleting "@Ann" from "hi @Ann and @Bo" (start 3, count 4, after 0) removes
                    // Ann at 3..7, which lies within 3..7, and shifts Bo from 12..15 by -4 to
                    // 8..11. For a pure insert, end equals start, so a mention starting at the
                    // cursor also moves.
                    if (MentionEditText.MentionSpan.isWithin(mentionSpan, start, end)) {
                        iterator.remove();
                    } else if (mentionSpan.start >= end) {
                        MentionEditText.MentionSpan.shiftBy(mentionSpan, countDiff);
                    }
                }

            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Only a single inserted '@' fires the trigger; a paste containing '@' has a count
            // above 1 and does not.
            if (count == 1 && !TextUtils.isEmpty(s) && '@' == s.toString().charAt(start) && MentionEditText.this.inputListener != null) {
                MentionEditText.this.inputListener.onMentionTrigger();
            }

            if (null != MentionEditText.this.textChangedListener) {
                // Receives every change, after the trigger check.
                MentionEditText.this.textChangedListener.onTextChanged2(s, start, before, count);
            }

        }

        @Override
        public void afterTextChanged(Editable s) {

        }

    }

    public interface OnMentionInputListener {

        /**
         * Called by the watcher when a single '@' is typed.
         */
        void onMentionTrigger();
    }

    public interface OnMentionTextChangedListener {

        /**
         * Receives each onTextChanged call's arguments unchanged.
         */
        void onTextChanged2(CharSequence s, int start, int before, int count);
    }

}
