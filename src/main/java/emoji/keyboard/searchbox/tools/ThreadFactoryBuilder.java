/*
 * Builds thread factories from a few optional settings: a name pattern, daemon flag, priority,
 * uncaught-exception handler and a backing factory. build reads the builder's fields once into
 * locals and returns a factory that creates each thread through the backing factory (or the
 * executor default) and then applies only the settings that are non-null. When a name pattern is
 * set, each built factory numbers its threads from zero with its own counter.
 */
package emoji.keyboard.searchbox.tools;

import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicLong;

public final class ThreadFactoryBuilder {
    private String nameFormat = null;
    private Boolean daemon = null;
    private Integer priority = null;
    private Thread.UncaughtExceptionHandler uncaughtExceptionHandler = null;
    public ThreadFactory backingFactory = null;

    public final ThreadFactoryBuilder setNameFormat(String nameFormat) {
        // Fails early if the format is invalid
        format(nameFormat, 0);
        this.nameFormat = nameFormat;
        return this;
    }

    public static ThreadFactory build(ThreadFactoryBuilder builder) {
        // Copying the settings here means later changes to the builder do not affect a factory
        // that has already been built.
        final String nameFormat = builder.nameFormat;
        final Boolean daemon = builder.daemon;
        final Integer priority = builder.priority;
        final Thread.UncaughtExceptionHandler uncaughtExceptionHandler = builder.uncaughtExceptionHandler;
        final ThreadFactory factory = builder.backingFactory != null ? builder.backingFactory : Executors.defaultThreadFactory();
        // A counter exists only when names are formatted; for a pattern such as "worker-%d" the
        // threads become worker-0, worker-1 and so on.
        final AtomicLong threadCount = nameFormat != null ? new AtomicLong(0) : null;
        return new ThreadFactory() {
            @Override
            public final Thread newThread(Runnable runnable) {
                Thread newThread = factory.newThread(runnable);
                if (nameFormat != null) {
                    newThread.setName(ThreadFactoryBuilder.format(nameFormat, Long.valueOf(threadCount.getAndIncrement())));
                }
                if (daemon != null) {
                    newThread.setDaemon(daemon.booleanValue());
                }
                if (priority != null) {
                    newThread.setPriority(priority.intValue());
                }
                if (uncaughtExceptionHandler != null) {
                    newThread.setUncaughtExceptionHandler(uncaughtExceptionHandler);
                }
                return newThread;
            }
        };
    }

    static String format(String format, Object... args) {
        // Locale.ROOT keeps the number formatting the same whatever the device locale is.
        return String.format(Locale.ROOT, format, args);
    }
}
