package emoji.keyboard.searchbox.util;

import emoji.keyboard.searchbox.tools.ThreadFactoryBuilder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the sources' queries on background threads. Once released it takes no more tasks.
 */
public class TaskExecutor {

    private final ExecutorService executor;

    public TaskExecutor(int threads) {
        executor = Executors.newFixedThreadPool(threads,
                ThreadFactoryBuilder.build(new ThreadFactoryBuilder().setNameFormat("search-task-%d")));
    }

    public void execute(Runnable task) {
        if (!executor.isShutdown()) {
            executor.execute(task);
        }
    }

    public void release() {
        executor.shutdownNow();
    }
}
