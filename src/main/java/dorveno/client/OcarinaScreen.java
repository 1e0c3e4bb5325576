/*
 * Turns W/A/S/D/C key presses into ocarina notes: it plays each note's sound, draws the recent
 * notes on a staff, and checks the latest notes against seven six-note melodies. When the newest
 * notes end in a melody not yet sent by this screen instance, it flashes those notes and sends
 * that melody's payload through ClientPlayNetworking. It then locks all input for
 * SUCCESS_FLASH_TICKS. tick() counts the lock down and closes the screen once it runs out. Per-key
 * pressed flags stop key repeat, per-key timers drive the button highlight, and entries on the
 * staff expire on their own.
 */
package dorveno.client;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

import dorveno.OcarinaOfTime;
import dorveno.network.OcarinaEponaPayload;
import dorveno.network.OcarinaHealingPayload;
import dorveno.network.OcarinaMelodyPayload;
import dorveno.network.OcarinaSariaPayload;
import dorveno.network.OcarinaStormsPayload;
import dorveno.network.OcarinaSunPayload;
import dorveno.network.OcarinaZeldaPayload;

public class OcarinaScreen extends Screen {

    private static final int BUTTON_SIZE = 28;
    private static final int BUTTON_SPACING = 8;
    /**
     * Each melody is a three-note phrase played twice, and matchesMelody compares it against the
     * newest notes in melodyProgress.
     */
    private static final Note[] RETURN_MELODY = {
            Note.RIGHT, Note.A_BUTTON, Note.DOWN,
            Note.RIGHT, Note.A_BUTTON, Note.DOWN
    };
    private static final Note[] STORMS_MELODY = {
            Note.A_BUTTON, Note.DOWN, Note.UP,
            Note.A_BUTTON, Note.DOWN, Note.UP
    };
    private static final Note[] ZELDA_MELODY = {
            Note.LEFT, Note.UP, Note.RIGHT,
            Note.LEFT, Note.UP, Note.RIGHT
    };
    private static final Note[] SUN_MELODY = {
            Note.RIGHT, Note.DOWN, Note.UP,
            Note.RIGHT, Note.DOWN, Note.UP
    };
    private static final Note[] SARIA_MELODY = {
            Note.DOWN, Note.RIGHT, Note.LEFT,
            Note.DOWN, Note.RIGHT, Note.LEFT
    };
    private static final Note[] HEALING_MELODY = {
            Note.LEFT, Note.RIGHT, Note.DOWN,
            Note.LEFT, Note.RIGHT, Note.DOWN
    };
    private static final Note[] EPONA_MELODY = {
            Note.UP, Note.LEFT, Note.RIGHT,
            Note.UP, Note.LEFT, Note.RIGHT
    };
    /**
     * Caps noteLine and sets the staff slot width (lineWidth / 12).
     */
    private static final int MAX_VISIBLE_NOTES = 12;
    /**
     * Length of both the input lock and the note flash, counted in client ticks (40 ticks is two
     * seconds at Minecraft's 20 ticks per second).
     */
    private static final int SUCCESS_FLASH_TICKS = 40;

    /**
     * Set on press and cleared on release, so a held key that auto-repeats plays only one note.
     */
    private boolean wPressed = false;
    private boolean aPressed = false;
    private boolean sPressed = false;
    private boolean dPressed = false;
    private boolean cPressed = false;

    /**
     * Set to 6 when the key plays a note and counted down in tick(); the button is drawn
     * highlighted while its timer is above zero.
     */
    private int wTimer = 0;
    private int aTimer = 0;
    private int sTimer = 0;
    private int dTimer = 0;
    private int cTimer = 0;
    /**
     * Notes shown on the staff, oldest first; each entry carries its own remaining lifetime and
     * flash countdown.
     */
    private final List<PlayedNote> noteLine = new ArrayList<>();
    /**
     * Sliding window of the latest played notes, trimmed to the longest melody length so old notes
     * cannot complete a melody.
     */
    private final List<Note> melodyProgress = new ArrayList<>();
    private int successTimer = 0;
    /**
     * Each melody can fire only once per screen instance, even if the player repeats it.
     */
    private boolean returnMelodySent = false;
    private boolean stormsMelodySent = false;
    private boolean zeldaMelodySent = false;
    private boolean sunMelodySent = false;
    private boolean sariaMelodySent = false;
    private boolean healingMelodySent = false;
    private boolean eponaMelodySent = false;

    public OcarinaScreen() {
        super(Component.literal("Ocarina of Time"));
    }

    // Keep the game running while the screen is open
    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public boolean keyPressed(KeyEvent keyEvent) {
        int key = keyEvent.key();

        // ESC closes screen
        if (key == GLFW.GLFW_KEY_ESCAPE) {
            // Escape is ignored during the lock so the screen cannot be dismissed while a melody
            // is being confirmed.
            if (isSuccessLocked()) {
                return true;
            }
            this.onClose();
            return true;
        }

        // Every key, including ones not handled below, is consumed while locked.
        if (isSuccessLocked()) {
            return true;
        }

        if (key == GLFW.GLFW_KEY_W) {
            // Key repeat while held is swallowed here; keyReleased clears the flag.
            if (wPressed) {
                return true;
            }
            wPressed = true;
            wTimer = 6;
            // The pitch index selects the sound in playNoteSound (0 up, 1 left, 2 down, 3 right, 4
            // A).
            playNote(Note.UP, 0);
            return true;
        } else if (key == GLFW.GLFW_KEY_A) {
            if (aPressed) {
                return true;
            }
            aPressed = true;
            aTimer = 6;
            playNote(Note.LEFT, 1);
            return true;
        } else if (key == GLFW.GLFW_KEY_S) {
            if (sPressed) {
                return true;
            }
            sPressed = true;
            sTimer = 6;
            playNote(Note.DOWN, 2);
            return true;
        } else if (key == GLFW.GLFW_KEY_D) {
            if (dPressed) {
                return true;
            }
            dPressed = true;
            dTimer = 6;
            playNote(Note.RIGHT, 3);
            return true;
        } else if (key == GLFW.GLFW_KEY_C) {
            if (cPressed) {
                return true;
            }
            cPressed = true;
            cTimer = 6;
            playNote(Note.A_BUTTON, 4);
            return true;
        }

        // Keys that are not notes fall through to the default Screen handling.
        return super.keyPressed(keyEvent);
    }

    @Override
    public void onClose() {
        // Blocks every close path during the lock; tick() closes only after successTimer has
        // reached 0, so that call gets through.
        if (isSuccessLocked()) {
            return;
        }

        super.onClose();
    }

    @Override
    public boolean keyReleased(KeyEvent keyEvent) {
        int key = keyEvent.key();

        // Flags are cleared even while locked, so a key held when the lock began can play again
        // once it ends.
        if (key == GLFW.GLFW_KEY_W) {
            wPressed = false;
            return true;
        } else if (key == GLFW.GLFW_KEY_A) {
            aPressed = false;
            return true;
        } else if (key == GLFW.GLFW_KEY_S) {
            sPressed = false;
            return true;
        } else if (key == GLFW.GLFW_KEY_D) {
            dPressed = false;
            return true;
        } else if (key == GLFW.GLFW_KEY_C) {
            cPressed = false;
            return true;
        }

        return super.keyReleased(keyEvent);
    }

    /**
     * The note is appended to noteLine before trackMelody runs, so the tail that beginSuccessFlash
     * marks includes the note just played.
     */
    private void playNote(Note note, int pitchIndex) {
        appendNote(note);
        trackMelody(note);

        playNoteSound(pitchIndex);
    }

    private void playNoteSound(int pitchIndex) {
        // No sound without a client player, but the note is still recorded and matched.
        if (minecraft == null || minecraft.player == null) {
            return;
        }

        if (pitchIndex == 0) {
            minecraft.player.playSound(OcarinaOfTime.UP_NOTE_SOUND, 1.0f, 1.0f);
        } else if (pitchIndex == 1) {
            minecraft.player.playSound(OcarinaOfTime.LEFT_NOTE_SOUND, 1.0f, 1.0f);
        } else if (pitchIndex == 2) {
            minecraft.player.playSound(OcarinaOfTime.DOWN_NOTE_SOUND, 1.0f, 1.0f);
        } else if (pitchIndex == 3) {
            minecraft.player.playSound(OcarinaOfTime.RIGHT_NOTE_SOUND, 1.0f, 1.0f);
        } else if (pitchIndex == 4) {
            minecraft.player.playSound(OcarinaOfTime.A_NOTE_SOUND, 1.0f, 1.0f);
        }
    }

    private void appendNote(Note note) {
        // A new note lives 60 ticks and starts with no flash.
        noteLine.add(new PlayedNote(note, 60, 0));

        // Drops the oldest entries past 12; for example, a 13th note pushes out the first.
        while (noteLine.size() > MAX_VISIBLE_NOTES) {
            noteLine.removeFirst();
        }
    }

    private void trackMelody(Note note) {
        melodyProgress.add(note);

        // With every melody six notes long, the window holds at most six notes, so matchesMelody
        // effectively compares the whole window.
        while (melodyProgress.size() > longestMelodyLength()) {
            melodyProgress.removeFirst();
        }

        // The return after each match ensures a single note sends at most one payload and starts
        // one flash.
        if (!returnMelodySent && matchesMelody(RETURN_MELODY)) {
            returnMelodySent = true;
            beginSuccessFlash(RETURN_MELODY.length);
            ClientPlayNetworking.send(new OcarinaMelodyPayload());
            return;
        }

        if (!stormsMelodySent && matchesMelody(STORMS_MELODY)) {
            stormsMelodySent = true;
            beginSuccessFlash(STORMS_MELODY.length);
            ClientPlayNetworking.send(new OcarinaStormsPayload());
            return;
        }

        if (!zeldaMelodySent && matchesMelody(ZELDA_MELODY)) {
            zeldaMelodySent = true;
            beginSuccessFlash(ZELDA_MELODY.length);
            ClientPlayNetworking.send(new OcarinaZeldaPayload());
            return;
        }


        if (!sunMelodySent && matchesMelody(SUN_MELODY)) {
            sunMelodySent = true;
            beginSuccessFlash(SUN_MELODY.length);
            ClientPlayNetworking.send(new OcarinaSunPayload());
            return;
        }

        if (!sariaMelodySent && matchesMelody(SARIA_MELODY)) {
            sariaMelodySent = true;
            beginSuccessFlash(SARIA_MELODY.length);
            ClientPlayNetworking.send(new OcarinaSariaPayload());
            return;
        }

        if (!healingMelodySent && matchesMelody(HEALING_MELODY)) {
            healingMelodySent = true;
            beginSuccessFlash(HEALING_MELODY.length);
            ClientPlayNetworking.send(new OcarinaHealingPayload());
            return;
        }

        if (!eponaMelodySent && matchesMelody(EPONA_MELODY)) {
            eponaMelodySent = true;
            beginSuccessFlash(EPONA_MELODY.length);
            ClientPlayNetworking.send(new OcarinaEponaPayload());
        }
    }

    private void beginSuccessFlash(int melodyLength) {
        successTimer = SUCCESS_FLASH_TICKS;
        // Marks the last melodyLength staff entries; for example, 8 entries and a 6-note melody
        // flash indices 2 to 7. Math.max covers a staff that holds fewer notes than the melody
        // because some have already expired.
        int firstSuccessIndex = Math.max(0, noteLine.size() - melodyLength);

        for (int i = firstSuccessIndex; i < noteLine.size(); i++) {
            PlayedNote playedNote = noteLine.get(i);
            // Lifetime is raised to at least 40 so a flashing note cannot expire before its flash
            // ends.
            noteLine.set(i, new PlayedNote(playedNote.note(), Math.max(playedNote.ticksLeft(), SUCCESS_FLASH_TICKS), SUCCESS_FLASH_TICKS));
        }
    }

    private boolean isSuccessLocked() {
        return successTimer > 0;
    }

    /**
     * Recomputed on every call; with the current arrays the result is 6.
     */
    private int longestMelodyLength() {
        return Math.max(Math.max(RETURN_MELODY.length, STORMS_MELODY.length),
                Math.max(Math.max(ZELDA_MELODY.length, SUN_MELODY.length),
                        Math.max(Math.max(SARIA_MELODY.length, HEALING_MELODY.length), EPONA_MELODY.length)));
    }

    private boolean matchesMelody(Note[] melody) {
        if (melodyProgress.size() < melody.length) {
            return false;
        }

        // Offset of the melody-length tail; for example, a window of 6 and a melody of 6 compares
        // from index 0.
        int offset = melodyProgress.size() - melody.length;

        for (int i = 0; i < melody.length; i++) {
            if (melodyProgress.get(offset + i) != melody[i]) {
                return false;
            }
        }

        return true;
    }

    @Override
    public void tick() {
        super.tick();

        if (wTimer > 0) wTimer--;
        if (aTimer > 0) aTimer--;
        if (sTimer > 0) sTimer--;
        if (dTimer > 0) dTimer--;
        if (cTimer > 0) cTimer--;

        // Captured before the decrement so the close below happens exactly on the tick the timer
        // goes from 1 to 0.
        boolean wasSuccessLocked = successTimer > 0;

        if (successTimer > 0) {
            successTimer--;
        }

        // Iterates backwards so removing an entry does not shift the indices still to be visited.
        for (int i = noteLine.size() - 1; i >= 0; i--) {
            PlayedNote playedNote = noteLine.get(i);
            // Entries are dropped at 1 instead of being decremented to 0, so a 60-tick note
            // disappears on its 60th tick.
            if (playedNote.ticksLeft() <= 1) {
                noteLine.remove(i);
            } else {
                noteLine.set(i, new PlayedNote(
                        playedNote.note(),
                        playedNote.ticksLeft() - 1,
                        Math.max(0, playedNote.successFlashTicks() - 1)
                ));
            }
        }

        // Closes only if this screen is still the one shown, so another screen opened meanwhile is
        // left alone.
        if (wasSuccessLocked && successTimer <= 0 && minecraft != null && minecraft.screen == this) {
            this.onClose();
        }
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Dark full-screen overlay
        graphics.fill(0, 0, this.width, this.height, 0x80000000);

        // Title
        String title = "~ Note Line ~";
        // The title is centred horizontally, 78 px above the vertical middle.
        int titleWidth = font.width(title);
        graphics.text(font, title, (this.width - titleWidth) / 2, this.height / 2 - 78, 0xFFFFFF00, true);

        drawNoteLine(graphics, font);

        int centerX = this.width / 2;
        // The button cross is centred 10 px below the middle; W sits one button plus spacing above
        // the row of the other four.
        int centerY = this.height / 2 + 10;

        // W button (top center)
        drawNoteButton(graphics, font, centerX - BUTTON_SIZE / 2, centerY - BUTTON_SIZE - BUTTON_SPACING, "\u2191", wTimer > 0, true);

        // A button (left)
        drawNoteButton(graphics, font, centerX - BUTTON_SIZE - BUTTON_SIZE / 2 - BUTTON_SPACING, centerY, "\u2190", aTimer > 0, true);

        // S button (bottom center)
        drawNoteButton(graphics, font, centerX - BUTTON_SIZE / 2, centerY, "\u2193", sTimer > 0, true);

        // D button (right)
        drawNoteButton(graphics, font, centerX + BUTTON_SIZE / 2 + BUTTON_SPACING, centerY, "\u2192", dTimer > 0, true);

        // C button (far right, gold)
        drawNoteButton(graphics, font, centerX + BUTTON_SIZE + BUTTON_SIZE / 2 + BUTTON_SPACING * 2, centerY, "A", cTimer > 0, false);

        // Hint text
        String instructions = isSuccessLocked()
                ? "Melody is playing... keep holding the Ocarina."
                : "W/A/S/D = arrows, C = A button | Epona: Up,Left,Right,Up,Left,Right";
        // Hint text switches to the locked message while successTimer runs.
        int instrWidth = font.width(instructions);
        graphics.text(font, instructions, (this.width - instrWidth) / 2, this.height / 2 + 60, 0xFFAAAAAA, true);

        if (successTimer > 0) {
            String success = "Melody accepted - notes are locked for the song start";
            int successWidth = font.width(success);
            graphics.text(font, success, (this.width - successWidth) / 2, this.height / 2 + 76, 0xFF66FF66, true);
        }

        // Called last so widgets from the parent screen render on top of the overlay.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    private void drawNoteLine(GuiGraphicsExtractor graphics, Font font) {
        // Staff width is capped at 320 px and shrinks on narrow screens to keep 20 px margins on
        // both sides.
        int lineWidth = Math.min(320, this.width - 40);
        int x = (this.width - lineWidth) / 2;
        int y = this.height / 2 - 48;
        int color = 0xFF77AAFF;

        graphics.fill(x, y, x + lineWidth, y + 2, color);
        graphics.fill(x, y + 12, x + lineWidth, y + 14, color);

        // Integer slot width; for example, 320 / 12 = 26 px, and leftover pixels remain at the
        // right end.
        int slotSpacing = lineWidth / MAX_VISIBLE_NOTES;

        for (int i = 0; i < noteLine.size(); i++) {
            PlayedNote playedNote = noteLine.get(i);
            // Each note is centred in its slot, so index i maps to x + 26·i + 13 on a 320 px
            // staff.
            int noteX = x + i * slotSpacing + slotSpacing / 2;
            // UP is drawn 8 px above the top line, DOWN 12 px below it, and the other notes sit
            // between the two lines.
            int noteY = y + 2 + (playedNote.note() == Note.UP ? -8 : playedNote.note() == Note.DOWN ? 12 : 2);
            int bg = playedNote.note() == Note.A_BUTTON ? 0xDDCC9900 : 0xDD2244AA;
            if (playedNote.successFlashTicks() > 0) {
                // Switches between the bright and dark colour every 4 ticks: flash values 40 to 43
                // give 10 (bright), 36 to 39 give 9 (dark).
                boolean brightFlash = (playedNote.successFlashTicks() / 4) % 2 == 0;
                bg = playedNote.note() == Note.A_BUTTON ? (brightFlash ? 0xFFFFFF66 : 0xFFFFAA00) : (brightFlash ? 0xFF88FFFF : 0xFF3366FF);
            }
            graphics.fill(noteX - 8, noteY - 5, noteX + 8, noteY + 12, bg);

            String symbol = playedNote.note().symbol();
            graphics.text(font, symbol, noteX - font.width(symbol) / 2, noteY, 0xFFFFFFFF, true);
        }
    }

    /**
     * Draws a single ocarina note button.
     * Arrow buttons use a blue palette; the A button uses gold.
     */
    private void drawNoteButton(GuiGraphicsExtractor graphics, Font font, int x, int y,
                                 String symbol, boolean highlighted, boolean isBlue) {
        int bgColor;
        if (isBlue) {
            bgColor = highlighted ? 0xFF4488FF : 0xFF2244AA;
        } else {
            bgColor = highlighted ? 0xFFFFDD44 : 0xFFCC9900;
        }

        // Button background (simple filled rect + slight bevel)
        graphics.fill(x + 3, y, x + BUTTON_SIZE - 3, y + BUTTON_SIZE, bgColor);
        // Three overlapping fills form a square with cut-off corners, which gives the bevelled
        // outline.
        graphics.fill(x, y + 3, x + BUTTON_SIZE, y + BUTTON_SIZE - 3, bgColor);
        graphics.fill(x + 2, y + 2, x + BUTTON_SIZE - 2, y + BUTTON_SIZE - 2, bgColor);

        // Border
        int borderColor = highlighted ? 0xFFFFFFFF : 0xFF666666;
        // Borders cover only the straight edges, leaving the 3 px corners open to match the
        // bevelled fill.
        graphics.fill(x + 3, y, x + BUTTON_SIZE - 3, y + 1, borderColor);
        graphics.fill(x + 3, y + BUTTON_SIZE - 1, x + BUTTON_SIZE - 3, y + BUTTON_SIZE, borderColor);
        graphics.fill(x, y + 3, x + 1, y + BUTTON_SIZE - 3, borderColor);
        graphics.fill(x + BUTTON_SIZE - 1, y + 3, x + BUTTON_SIZE, y + BUTTON_SIZE - 3, borderColor);

        // Symbol text
        int textColor = highlighted ? 0xFFFFFFFF : 0xFFEEEEEE;
        int textWidth = font.width(symbol);
        int textX = x + (BUTTON_SIZE - textWidth) / 2;
        // Centres an 8 px tall text box vertically: (28 - 8) / 2 = 10 px from the top.
        int textY = y + (BUTTON_SIZE - 8) / 2;
        graphics.text(font, symbol, textX, textY, textColor, true);
    }

    /**
     * Notes the screen recognises; each symbol is the glyph drawn on the staff.
     */
    private enum Note {
        UP("\u2191"),
        LEFT("\u2190"),
        DOWN("\u2193"),
        RIGHT("\u2192"),
        A_BUTTON("A");

        private final String symbol;

        Note(String symbol) {
            this.symbol = symbol;
        }

        private String symbol() {
            return symbol;
        }
    }

    /**
     * Immutable staff entry, so tick() and beginSuccessFlash replace entries with list.set instead
     * of changing them in place.
     */
    private record PlayedNote(Note note, int ticksLeft, int successFlashTicks) {
    }
}
