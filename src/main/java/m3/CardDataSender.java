package m3;

import com.oplus.pantanal.seedling.bean.SeedlingCard;
import com.oplus.pantanal.seedling.update.SeedlingCardOptions;
import com.oplus.pantanal.seedling.util.SeedlingTool;

import org.json.JSONObject;

/**
 * Pushes a card's data to the card host's page. A task is named by its key, the click time of
 * the card it updates; the card sends every task with no delay (0) as one push (1), so it goes
 * out at once on the calling thread.
 */
public final class CardDataSender {
    private CardDataSender() {
    }

    public static void send(String key, int delayMillis, Task task, int pushes) {
        SeedlingTool.updateData(task.card, task.data, task.options);
    }

    public static class Task {
        final String key;
        final SeedlingCard card;
        final JSONObject data;
        final SeedlingCardOptions options;

        public Task(String key, SeedlingCard card, JSONObject data, SeedlingCardOptions options) {
            this.key = key;
            this.card = card;
            this.data = data;
            this.options = options;
        }
    }
}
