/*
 * Describes how one notification should look, sound and close. The nested Builder collects the
 * settings in mutable fields, and build() passes them all to the package-private constructor,
 * which rejects a missing type. messageCopy lets a builder start from an existing description so
 * that single settings can then be overridden; the manager does this when it strips a finished
 * sound. Phrase delays resolving text until a Context is available, either returning a fixed
 * string or formatting a string resource with stored substitutions.
 */
package com.dalrevo.android.shared.ui.notification;

import android.content.Context;

import com.dalrevo.common.events.EventWithArgs;

import java.util.Objects;

/**
 * Holds all the information about how to render notification.
 */

public class NotificationDesc {

    /**
     * Required field. When iconId is null, the manager picks the default icon from this type.
     */
    final NotificationType type;
    /**
     * When set, the string resource takes precedence over headerValue at render time.
     */
    final Integer headerId;
    final String headerValue;
    final Phrase comment;
    /**
     * Null means no timed removal; otherwise the manager removes the notification this many
     * milliseconds after it is inserted.
     */
    final Integer closeAfterMillis;
    /**
     * The first time this event is raised, the notification is removed.
     */
    final EventWithArgs<?> closeEvent;
    final boolean closable;
    final Integer iconId;
    final boolean modern;
    final boolean small;
    /**
     * Null means the notification makes no sound; the sound player ignores entries whose id or
     * priority is null.
     */
    final Integer soundId;
    /**
     * Among all shown notifications, the lowest value wins the single playing sound, so the
     * Integer.MAX_VALUE set by withSound(id) loses to any explicit priority.
     */
    Integer soundPriority;
    NotificationSoundType soundType;
    Integer soundDuration;
    Integer vibrationDuration;
    /**
     * If the notification that wins the sound has this set, its sound plays even when the sounding
     * policy disallows sound.
     */
    boolean ignoreDroneConnection;

    NotificationDesc(
            NotificationType type, Integer headerId, String headerValue, Phrase comment, boolean closable,
            Integer iconId, boolean modern, boolean small,
            Integer soundId, Integer soundPriority,
            NotificationSoundType soundType, Integer soundDuration,
            Integer vibrationDuration,
            boolean ignoreDroneConnection,
            Integer closeAfterMillis,
            EventWithArgs<?> closeEvent
    ) {
        // Type is the only mandatory field, so a Builder that never called withType fails here
        // with a NullPointerException.
        Objects.requireNonNull(type, "type of the notification cannot be null");
        this.type = type;
        this.headerId = headerId;
        this.headerValue = headerValue;
        this.comment = comment;
        this.closeAfterMillis = closeAfterMillis;
        this.closeEvent = closeEvent;
        this.closable = closable;
        this.iconId = iconId;
        this.modern = modern;
        this.small = small;
        this.soundId = soundId;
        this.soundPriority = soundPriority;
        this.soundType = soundType;
        this.soundDuration = soundDuration;
        this.vibrationDuration = vibrationDuration;
        this.ignoreDroneConnection = ignoreDroneConnection;
    }

    /**
     * Nothing is validated until build(). Unset fields stay null or false.
     */
    public static class Builder {
        NotificationType type;
        Integer headerId;
        String headerValue;
        NotificationDesc.Phrase comment;
        Integer closeAfterMillis;
        EventWithArgs<?> closeEvent;
        boolean closable;
        Integer iconId;
        boolean modern;
        boolean small;
        Integer soundId;
        Integer soundPriority;
        NotificationSoundType soundType;
        Integer soundDuration;
        Integer vibrationDuration;
        boolean ignoreDroneConnection;

        public Builder withIcon(Integer id) {
            this.iconId = id;
            return this;
        }

        public Builder withType(NotificationType type) {
            this.type = type;
            return this;
        }

        /**
         * Both header setters may be used together; the resource id wins when the notification is
         * rendered.
         */
        public Builder withHeader(Integer resourceId) {
            this.headerId = resourceId;
            return this;
        }

        public Builder withHeader(String value) {
            this.headerValue = value;
            return this;
        }

        /**
         * The substitutions are not applied now; they are kept and passed to String.format when
         * the text is resolved.
         */
        public Builder withComment(int resourceId, Object... substitutions) {
            this.comment = Phrase.fromResource(resourceId, substitutions);
            return this;
        }

        public Builder withComment(String comment) {
            this.comment = Phrase.fromString(comment);
            return this;
        }

        public Builder closeAfter(Integer millis) {
            this.closeAfterMillis = millis;
            return this;
        }

        public Builder closeAfter10Seconds() {
            return closeAfter(10_000);
        }

        /**
         * @param eventWithArgs when this event is raised,
         *                      the notification will be closed.
         */
        public <T> Builder closeWhen(EventWithArgs<T> eventWithArgs) {
            this.closeEvent = eventWithArgs;
            return this;
        }

        public Builder withClosable(boolean closable) {
            this.closable = closable;
            return this;
        }

        public Builder withModern(boolean modern) {
            this.modern = modern;
            return this;
        }

        public Builder withSmall(boolean small) {
            this.small = small;
            return this;
        }

        /**
         * A non-null sound gets the weakest priority, Integer.MAX_VALUE, and loops. Passing null
         * clears the id, priority and duration and sets the type to LOOP, which is how the manager
         * strips a sound so that no further reset is scheduled.
         */
        public Builder withSound(Integer soundId) {
            return withSound(soundId, soundId != null ? Integer.MAX_VALUE : null, NotificationSoundType.LOOP, null);
        }

        /**
         * Defaults the sound to looping with no duration.
         */
        public Builder withSound(Integer soundId, Integer soundPriority) {
            return withSound(soundId, soundPriority, NotificationSoundType.LOOP, null);
        }

        public Builder withSound(Integer soundId, Integer soundPriority, NotificationSoundType soundType) {
            return withSound(soundId, soundPriority, soundType, null);
        }

        /**
         * Overwrites all four sound fields together, so the shorter overloads reset the type and
         * duration to their defaults.
         */
        public Builder withSound(Integer soundId, Integer soundPriority, NotificationSoundType soundType, Integer soundDuration) {
            this.soundId = soundId;
            this.soundPriority = soundPriority;
            this.soundType = soundType;
            this.soundDuration = soundDuration;
            return this;
        }

        public Builder withVibration(Integer vibrationDuration) {
            this.vibrationDuration = vibrationDuration;
            return this;
        }

        public Builder withIgnoreDroneConnection(boolean ignoreDroneConnection) {
            this.ignoreDroneConnection = ignoreDroneConnection;
            return this;
        }

        /**
         * Copies every field of an existing description, including type; later with... calls then
         * override individual fields.
         */
        public Builder messageCopy(NotificationDesc copy) {
            this.type = copy.type;
            this.headerId = copy.headerId;
            this.headerValue = copy.headerValue;
            this.comment = copy.comment;
            this.closeAfterMillis = copy.closeAfterMillis;
            this.closeEvent = copy.closeEvent;
            this.closable = copy.closable;
            this.iconId = copy.iconId;
            this.modern = copy.modern;
            this.small = copy.small;
            this.soundId = copy.soundId;
            this.soundPriority = copy.soundPriority;
            this.soundType = copy.soundType;
            this.soundDuration = copy.soundDuration;
            this.vibrationDuration = copy.vibrationDuration;
            this.ignoreDroneConnection = copy.ignoreDroneConnection;
            return this;
        }

        /**
         * The constructor takes closeAfterMillis and closeEvent last, and it throws if type was
         * never set.
         */
        public NotificationDesc build() {
            return new NotificationDesc(
                    type, headerId, headerValue, comment, closable,
                    iconId, modern, small, soundId,
                    soundPriority, soundType, soundDuration,
                    vibrationDuration, ignoreDroneConnection,
                    closeAfterMillis, closeEvent
            );
        }
    }

    /**
     * Text that is resolved only when getText receives a Context.
     */
    public static abstract class Phrase {
        public static Phrase fromString(String phrase) {
            return new FromString(phrase);
        }

        /**
         * The varargs array is stored as passed.
         */
        public static Phrase fromResource(int resourceId, Object... substitutions) {
            return new FromResource(resourceId, substitutions);
        }

        /**
         * Returns the effective value to be rendered for the current
         * environment.
         */
        public abstract String getText(Context context);

        private static class FromString extends Phrase {
            private final String phrase;

            private FromString(String phrase) {
                this.phrase = phrase;
            }

            @Override
            public String getText(Context context) {
                // Ignores the context and returns the stored string, which is null if the phrase
                // was created from null.
                return phrase;
            }
        }

        private static class FromResource extends Phrase {
            private final int resourceId;
            private final Object[] substitutions;

            private FromResource(int resourceId, Object[] substitutions) {
                this.resourceId = resourceId;
                this.substitutions = substitutions;
            }

            @Override
            public String getText(Context context) {
                // Loads the resource string from the given context and fills in its format
                // specifiers. For example, a resource "Battery %1$d%%" with substitution 42 gives
                // "Battery 42%".
                return String.format(
                        context.getString(resourceId),
                        substitutions
                );
            }
        }
    }
}
