/*
 * Runs one selector thread on a supplied Executor. The thread watches registered dispatcher socket
 * channels for readability and hands each ready channel, switched back to blocking mode, to its
 * dispatcher. Callers add channels through register, which binds the dispatcher to this loop and
 * puts it on a register queue; the loop thread moves that queue into the Selector before each
 * select and puts a dispatcher back only when its handler asks to continue. Requests from requeue
 * wait in a second queue that the loop thread handles after each batch of ready keys, sending each
 * one either back to the selector or to the Executor. stop sets a shared volatile flag and wakes
 * the selector; on every exit the loop cancels all keys, returns the channels to blocking mode
 * through their dispatchers and closes the Selector. All log and exception texts come from private
 * static methods that link and cache a constant String call site in a shared atomic array.
 */
package app.tasks;

import app.status.Status;

import errors.StreamException;

import loader.LoaderContext;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.invoke.CallSite;
import java.lang.invoke.ConstantCallSite;
import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.invoke.MethodType;
import java.lang.invoke.WrongMethodTypeException;
import java.net.Socket;
import java.nio.channels.CancelledKeyException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReferenceArray;
import java.util.logging.Level;

import app.log.LogWrapper;

import app.session.Dispatcher;

/**
 * NIO 기반 채널 선택 루프.
 * Executor에서 실행되는 Selector 스레드가 읽기 이벤트를 감지하고,
 * 이벤트가 발생한 채널을 디스패처에 넘긴다.
 *
 * 핵심 원리:
 *   - SocketChannel.configureBlocking(false) 후 OP_READ로 등록
 *   - 데이터 도착 시 Selector가 깨게 됨 (이벤트 기반)
 *   - 핸들러는 채널을 블로킹 모드로 되돌린 뒤 실행
 *   - 핸들러 완료 후 다시 펜딩큐에 등록하여 다음 이벤트 대기
 */
public class NioSelectorLoop {

    /**
     * Only the loop thread selects on it and registers channels with it; other threads only call
     * wakeup to cut a blocking select short. It is closed during teardown in runLoop.
     */
    private Selector selector;
    /**
     * Runs the long-lived loop task submitted by the constructor and, later, the resumeBlocking
     * hand-offs for channels with a positive socket timeout. With a single-threaded executor,
     * those hand-offs wait until the loop task returns.
     */
    private Executor executor;
    private LogWrapper logger;
    /**
     * Volatile because stop and register run on caller threads while runLoop reads the flag on the
     * loop thread. Nothing in this class resets it once it is true, so an instance cannot be
     * started again.
     */
    private volatile boolean stopped = false;
    /**
     * Written through setRunning by the loop task and read by isRunning on other threads. It stays
     * false until the executor actually starts that task.
     */
    private volatile boolean running;
    /**
     * Dispatchers waiting for Selector registration. register fills it on caller threads and
     * processSelected fills it on the loop thread; registerPending drains it before each select
     * and closeAll drains it at teardown. It is a concurrent queue because the two sides run on
     * different threads without a common lock.
     */
    private Queue<Dispatcher> registerQueue = new ConcurrentLinkedQueue<>();
    /**
     * Dispatchers handed back through requeue. Only processSelected drains it, after it has
     * handled the current ready keys, so a request waits until the loop thread next wakes.
     */
    private Queue<Dispatcher> updateQueue = new ConcurrentLinkedQueue<>();

    /**
     * Builds the logger first so that later steps can log, opens the Selector, then submits the
     * loop task. The constructor returns as soon as execute accepts the task, unless the Executor
     * runs tasks on the calling thread, in which case it blocks until the loop ends. An
     * IOException from Selector.open means no task is ever submitted.
     */
    public NioSelectorLoop(final LoaderContext loaderContext, final Executor executor) throws IOException {
        this.executor = executor;
        logger = new LogWrapper(getClass(), loggerName(), loaderContext.isEchoEnabled(), loaderContext.getOutput());
        this.selector = Selector.open();
        executor.execute(new Runnable() {//I/O 루프 시작
            @Override
            public void run() {
                // setRunning stores true in the field and also returns it, so the assignment
                // writes the same value again. The flag is up before the first select runs.
                running = NioSelectorLoop.setRunning(NioSelectorLoop.this, true);
                NioSelectorLoop.invokeRunLoop(NioSelectorLoop.this);
            }
        });
    }

    /**
     * Reports whether the loop task has started on the executor; a loop that was just built may
     * briefly report false.
     */
    public boolean isRunning() {
        return this.running;
    }

    /**
     * 채널을 Selector 등록 대기열에 넣는다.
     * 인자는 채널을 가진 Dispatcher여야 한다.
     */
    public void register(final Status dispatcher)
        throws StreamException
    {
        // Refuses new work once stop has been called or the loop has torn itself down, because
        // every exit path of runLoop also sets stopped.
        if (this.stopped) {
            throw new StreamException(stoppedMessage());
        } else {
            // Only a Dispatcher carries a SocketChannel the loop can register; any other Status
            // implementation is refused before anything is queued.
            if (dispatcher instanceof Dispatcher == false) {
                throw new StreamException(notDispatcherMessage());
            } else {
                Dispatcher impl = (Dispatcher) dispatcher;
                SocketChannel channel = impl.getChannel();
                // A dispatcher with no channel cannot be selected. The two exceptions differ only
                // in whether the status still reports itself open, so the caller gets a different
                // message for each case.
                if (channel == null) {
                    if (dispatcher.isOpen()) {
                        throw new StreamException(openWithoutChannelMessage());
                    } else {
                        throw new StreamException(closedWithoutChannelMessage());
                    }
                } else {
                    if (logger.isEnabled(Level.FINEST)) {
                        logger.logWithArg(Level.FINEST, registerMessage(), describe(dispatcher));
                    }
                    // The call blocks until bindTo returns true. retryCount only feeds the FINEST
                    // log: for example, two false results followed by true leave retryCount at 2
                    // and log the retried text rather than the immediate one.
                    int retryCount = 0;
                    while (!impl.bindTo(this)) {
                        if (logger.isEnabled(Level.FINEST)) {
                            logger.logWithArg(Level.FINEST, retryMessage(), describe(dispatcher));
                        }
                        ++retryCount;
                    }
                    if (logger.isEnabled(Level.FINEST)) {
                        if (retryCount > 0) {
                            // The count is joined between the prefix and suffix texts as a decimal
                            // number, so three failed bindTo calls log prefix + 3 + suffix.
                            logger.logWithArg(Level.FINEST, retriedPrefix() + retryCount + retriedSuffix(), describe(dispatcher));
                        } else {
                            logger.logWithArg(Level.FINEST, immediateMessage(), describe(dispatcher));
                        }
                    }
                    // The add and the wakeup run under the same monitor that stop holds, so a stop
                    // and a registration never interleave their flag-and-wakeup steps. The wakeup
                    // makes a blocked select return, so registerPending picks up the entry on the
                    // next pass.
                    synchronized (this) {
                        this.registerQueue.add(impl);
                        this.selector.wakeup();
                    }
                }
            }
        }
    }

    /**
     * Unlike register, this does not check stopped, bind the dispatcher or check its channel. The
     * entry is examined only when processSelected drains updateQueue, and a null channel found
     * there is skipped without logging.
     */
    public void requeue(final Dispatcher dispatcher) {
        this.updateQueue.add(dispatcher);
        // Wakes a blocking select so the request is handled without waiting for I/O readiness. The
        // do-while in runLoop then keeps going while updateQueue is not empty.
        this.selector.wakeup();
    }

    /**
     * Runs on the executor thread and returns only after teardown. Nothing is retried after a
     * failure: an IOException from select, selectNow or processSelected ends the loop for every
     * channel at once.
     */
    private void runLoop() {
        // A stop request made before the loop started is kept, so the loop below ends at once.
        // The four labelled blocks give the same teardown on each way out: a stop or interrupt
        // after select, InterruptedIOException, IOException, and any other Exception. Each path
        // marks the loop stopped, closes all channels and then the selector, and differs only in
        // its log text.
        interrupted: {
            ioFailed: {
                failed: {
                    finished: {
                        // The outer try sees only Errors and other non-Exception throwables, plus
                        // anything thrown by the inner catch blocks while they log, because the
                        // inner catches take every Exception. That path tears down the same way
                        // and then rethrows.
                        try {
                            try {
                                // 1) 펜딩 큐 등록
                                // 2) Selector 처리
                                // 3) 중단될 때까지 반복.
                                while (!this.stopped) {
                                    //큐에 등록된 것들을 일단 selector 기준으로 다 등록한다.
                                    this.registerPending();

                                    logger.finest(selectingMessage());

                                    //채널IO 선택 수행. selector가 wakeup하기 전 단계임.
                                    int selectedCount = this.selector.select();
                                    if (logger.isEnabled(Level.FINEST)) {
                                        logger.logWithArg(Level.FINEST, selectedMessage(), selectedCount);
                                    }
                                    // The flag is checked after select because stop only sets it
                                    // and wakes the selector. An interrupt makes select return
                                    // early without throwing, so the interrupt status is tested
                                    // here and leads to the same stop teardown.
                                    if (this.stopped || Thread.currentThread().isInterrupted()) {
                                        break finished;
                                    }
                                    // 새 이벤트나 재등록 요청이 남아 있는 동안 계속 처리한다.
                                    do {
                                        // In the loop condition, selectNow collects keys that
                                        // became ready while handlers ran and flushes the keys
                                        // cancelled in processSelected, so those stale
                                        // registrations are gone before registerPending registers
                                        // the channels again. selectNow also clears any pending
                                        // wakeup, which is why the condition also checks
                                        // updateQueue: a requeue made during a handler call would
                                        // otherwise wait for the next real event.
                                        this.processSelected();//셀렉터로 선택된 채널 처리.
                                    } while (this.selector.selectNow() > 0 || !this.updateQueue.isEmpty());
                                }
                            } catch (InterruptedIOException ex) {
                                // InterruptedIOException extends IOException, so it must be caught
                                // first; otherwise it would reach the IOException teardown instead
                                // of the interrupted one.
                                logger.logThrowable(Level.FINEST, interruptedMessage(), ex);
                                break interrupted;
                            } catch (IOException ex) {
                                logger.logThrowable(Level.FINEST, ioFailedMessage(), ex);
                                break ioFailed;
                            } catch (Exception ex) {
                                // Any other Exception ends here, including unchecked ones thrown
                                // by dispatcher callbacks such as handleSelected or prepareSelect.
                                logger.logThrowable(Level.FINEST, unexpectedMessage(), ex);
                                break failed;
                            }
                        } catch (Throwable ex) {
                            // Teardown order matters. stopped goes up first so that register
                            // refuses new work. closeAll runs while the selector is still open,
                            // because the key set cannot be read after close. Only then is the
                            // selector closed.
                            this.stopped = true;
                            logger.finest(loopEndingMessage());
                            try {
                                this.closeAll();
                                this.selector.close();
                            } catch (IOException ex1) {
                                logger.logThrowable(Level.FINEST, closeFailedMessage(), ex1);
                            }
                            logger.fine(loopEndedMessage());
                            // Rethrows the original Throwable after teardown, so the executor
                            // thread sees the Error; the teardown blocks below are not reached on
                            // this path.
                            throw ex;
                        }
                    }
                    // Reached by break finished, or when the while loop ends after seeing stopped.
                    // It uses the same ordered teardown as above with the stop-path log texts.
                    this.stopped = true;
                    logger.finest(stopMessage());
                    try {
                        this.closeAll();
                        this.selector.close();
                    } catch (IOException ex) {
                        logger.logThrowable(Level.FINEST, stopCloseFailed(), ex);
                    }
                    logger.fine(stopEndedMessage());
                    return;
                }
                // Reached only through break failed, the path for exceptions that are not
                // IOExceptions.
                this.stopped = true;
                logger.finest(exitMessage());
                try {
                    this.closeAll();
                    this.selector.close();
                } catch (IOException ex) {
                    logger.logThrowable(Level.FINEST, exitCloseFailed(), ex);
                }
                logger.fine(exitEndedMessage());
                return;
            }
            // Reached only through break ioFailed, after an IOException that is not an
            // InterruptedIOException.
            this.stopped = true;
            logger.finest(endMessage());
            try {
                this.closeAll();
                this.selector.close();
            } catch (IOException ex) {
                logger.logThrowable(Level.FINEST, endCloseFailed(), ex);
            }
            logger.fine(endEndedMessage());
            return;
        }
        // Reached only through break interrupted. It needs no return because it already ends the
        // method.
        this.stopped = true;
        logger.finest(finalMessage());
        try {
            this.closeAll();
            this.selector.close();
        } catch (IOException ex) {
            logger.logThrowable(Level.FINEST, finalCloseFailed(), ex);
        }
        logger.fine(finalEndedMessage());
    }

    /**
     * 펜딩큐에 쌓인 채널들을 Selector에 등록한다.
     * register() 호출이나 처리 후 재등록으로 큐잉됨.
     */
    private void registerPending() {
        Dispatcher dispatcher;
        // Drains the queue until it is empty, including entries that processSelected added during
        // the previous round. Each channel is registered for OP_READ only.
        while ((dispatcher = this.registerQueue.poll()) != null) {
            if (logger.isEnabled(Level.FINEST)) {
                logger.logWithArg(Level.FINEST, pendingMessage(), describe(dispatcher));
            }
            try {
                SocketChannel channel = dispatcher.getChannel();
                // A dispatcher whose channel is gone by now is dropped without logging.
                if (channel == null)
                    continue;
                // 논블로킹 모드로 전환 필수 - 데이터 없으면 즉시 반환
                channel.configureBlocking(false);
                // The dispatcher attachment is what processSelected and closeAll cast back from
                // key.attachment(). If the channel is still registered with this selector,
                // register updates the existing key's interest set and attachment instead of
                // creating a second key.
                channel.register(this.selector, SelectionKey.OP_READ, dispatcher);
            } catch (IOException ex) {
                // An IOException here, for example from a closed channel, is logged and the
                // dispatcher is not queued again.
                logger.logThrowable(Level.FINEST, channelConfigFailed(), ex);
            } catch (CancelledKeyException ex) {
                logger.logThrowable(Level.FINEST, keyCancelledMessage(), ex);
            }
        }
    }

    /**
     * Selector가 깨어나면 호출.
     * 읽기 이벤트가 발생한 채널들을 처리하고, 재등록 요청된 채널들을 정리한다.
     * 처리 후 채널을 다시 펜딩큐에 넣어 다음 이벤트를 대기.
     */
    private void processSelected()
        throws IOException
    {
        // Works on the selector's live selected-key set. Each key is removed through the iterator
        // as it is taken, so the set is empty when this loop ends.
        Set<SelectionKey> selectedKeys = this.selector.selectedKeys();
        Iterator<SelectionKey> keyIt = selectedKeys.iterator();
        while (keyIt.hasNext()) {
            SelectionKey key = keyIt.next();
            keyIt.remove();
            // The key must be cancelled before configureBlocking(true), because a channel with a
            // valid key on any selector cannot be put in blocking mode. The channel therefore
            // stays out of the selector until its handler asks to continue and registerPending
            // registers it again.
            key.cancel();
            Dispatcher dispatcher = (Dispatcher) key.attachment();
            if (logger.isEnabled(Level.FINEST)) {
                logger.logWithArg(Level.FINEST, selectedKeyMessage(), describe(dispatcher));
            }
            // 핸들러 실행 중에는 블로킹 모드로 전환 (스트림 연산이 블로킹이므로)
            SelectableChannel channel = key.channel();
            // An IOException here escapes processSelected and ends runLoop through the IOException
            // path, for all channels and not just this one.
            channel.configureBlocking(true);
            try {
                // 핸들러 처리. true면 다시 Selector에 등록한다.
                boolean continueAccept = dispatcher.handleSelected(false);
                if (continueAccept) {
                    if (logger.isEnabled(Level.FINEST)) {
                        logger.logWithArg(Level.FINEST, readdMessage(), describe(dispatcher));
                    }
                    // Re-adding does not register the channel yet. registerPending runs only at
                    // the top of the next outer pass, after the do-while has ended, so the channel
                    // is not watched for the rest of this round.
                    this.registerQueue.add(dispatcher);//Accept를 지속하는 경우에만 다시 등록.
                } else {
                    if (logger.isEnabled(Level.FINEST)) {
                        logger.logWithArg(Level.FINEST, skipMessage(), describe(dispatcher));
                    }
                }
            } catch (StreamException ex) {
                logger.logThrowable(Level.FINEST, skipFailedPrefix() + describe(dispatcher), ex);
            }
        }
        // The requeue list is handled on every call, after the ready keys and even when no key was
        // selected, so requeue requests still get processed after a plain wakeup.
        while (true) {
            Dispatcher requeued = this.updateQueue.poll();
            if (requeued == null) {
                return;
            }
            if (logger.isEnabled(Level.FINEST)) {
                logger.logWithArg(Level.FINEST, requeueMessage(), describe(requeued));
            }
            SocketChannel channel = requeued.getChannel();
            if (channel == null) {
                continue;
            }
            // 기존 키를 취소하고 블로킹 모드로 되돌린다.
            SelectionKey key = channel.keyFor(this.selector);
            if (key != null) {
                key.cancel();
            }
            Socket socket;
            int timeout;
            try {
                channel.configureBlocking(true);
                socket = channel.socket();
                // A timeout of 0 means reads wait without limit. Only a positive value sends the
                // dispatcher to the executor: a socket set with setSoTimeout(5000) goes there,
                // while 0 goes back toward the selector.
                timeout = socket != null ? socket.getSoTimeout() : 0;
            } catch (IOException ex) {
                logger.logThrowable(Level.FINEST, channelConfigFailed(), ex);
                continue;
            }
            if (socket != null) {
                if (timeout > 0) {
                    // SO 타임아웃이 설정된 채널은 Executor에서 블로킹으로 처리한다.
                    logger.finest(timeoutMessage());
                    // Removes any entry of this dispatcher still waiting in registerQueue.
                    // Registering a blocking-mode channel with the selector throws
                    // IllegalBlockingModeException, and here the executor thread takes over the
                    // channel in blocking mode.
                    this.registerQueue.remove(requeued);

                    // resumeBlocking runs on an executor thread rather than the loop thread, so a
                    // handler that blocks for up to its socket timeout does not hold up selection
                    // for the other channels.
                    this.executor.execute(new Runnable() {
                        @Override
                        public void run() {
                            requeued.resumeBlocking();
                        }
                    });
                    continue;
                }
            }
            // With no positive timeout, the dispatcher is prepared on the loop thread and queued
            // for registration; registerPending switches the channel back to non-blocking mode
            // before registering it.
            requeued.prepareSelect();
            this.registerQueue.add(requeued);
        }
    }

    /**
     * 루프 종료 시 등록된 채널과 대기 중인 채널을 모두 블로킹 모드로 되돌린 뒤
     * 각 디스패처에 넘긴다.
     */
    private void closeAll() {
        // Cancelling keys while iterating selector.keys() is allowed, because cancel only marks a
        // key; keys leave the set at the next selection, and none follows, since runLoop closes
        // the selector right after.
        for (SelectionKey key: this.selector.keys()) {
            key.cancel();
            Dispatcher dispatcher = (Dispatcher) key.attachment();
            if (logger.isEnabled(Level.FINEST)) {
                logger.logWithArg(Level.FINEST, closeKeyMessage(), describe(dispatcher));
            }
            SelectableChannel channel = key.channel();
            try {
                // This works because the key was just cancelled. resumeBlocking then lets each
                // dispatcher carry on without the selector. A failure is logged and the loop moves
                // on to the next key.
                channel.configureBlocking(true);
                dispatcher.resumeBlocking();
            } catch (IOException ex) {
                logger.logThrowable(Level.FINEST, closeKeyFailedPrefix() + describe(dispatcher), ex);
            }
        }
        Dispatcher dispatcher;
        // A second pass for dispatchers that were queued but never registered, such as ones added
        // by register or processSelected after the last registerPending.
        while ((dispatcher = this.registerQueue.poll()) != null) {
            if (logger.isEnabled(Level.FINEST)) {
                logger.logWithArg(Level.FINEST, closeQueuedMessage(), describe(dispatcher));
            }
            SocketChannel channel = dispatcher.getChannel();
            // Entries whose channel is gone are skipped without calling resumeBlocking.
            if (channel == null)
                continue;
            try {
                channel.configureBlocking(true);//블로킹 복귀!
                dispatcher.resumeBlocking();
            } catch (IOException ex) {
                logger.logThrowable(Level.FINEST, closeQueuedFailedPrefix() + describe(dispatcher), ex);
            }
        }
    }

    /**
     * Synchronized with the add-and-wakeup block in register. The loop checks the flag after
     * select and at the top of each pass, so a round already inside processSelected runs to
     * completion before teardown begins.
     */
    public synchronized void stop() {
        this.stopped = true;
        logger.fine(stopRequestedMessage());
        this.selector.wakeup();
    }

    /**
     * Builds only log text. When getRemoteAddress throws StreamException, it falls back to the
     * local address, the separator text and toString; an exception from getLocalAddress is not
     * caught here.
     */
    private static String describe(Status so) {
        try {
            return so.getRemoteAddress().toString();
        } catch (StreamException ex) {
            return so.getLocalAddress().toString() + describeSeparator() + so.toString();
        }
    }

    public static LogWrapper getLogger(NioSelectorLoop loop) {
        return loop.logger;
    }

    /**
     * Returns the value it stored, so the caller can assign it in one expression, as the
     * constructor's task does.
     */
    public static boolean setRunning(NioSelectorLoop loop, boolean value) {
        loop.running = value;
        return value;
    }

    /**
     * Runs the private loop on the calling thread. It returns only after one of runLoop's teardown
     * paths has finished, or throws if an Error escaped.
     */
    public static void invokeRunLoop(NioSelectorLoop loop) {
        loop.runLoop();
    }

    private static int startNanos;

    /**
     * Java evaluates + before ^, so the first operand is 13999 + 28894 = 42893, which is then
     * XORed with the hex constant and the hash of the class's full name. Moving or renaming the
     * class changes this key, and with it every text the message methods return. Only the low 16
     * bits take effect, because the mix in a is cast to char.
     */
    private static int hashKey = 13999 + 28894 ^ 0xbec78412 ^ NioSelectorLoop.class.getName().hashCode();

    static {
        startNanos = (int) System.nanoTime();
    }

    /**
     * Bootstrap target found by bootstrapHandle. Each character is XORed with hashKey, index *
     * multiplier, index >> shift and length * salt, and the result is fixed in a ConstantCallSite.
     * With multiplier 10 and shift 3, index 0 contributes 0 and 0, leaving only hashKey ^ scaled;
     * with multiplier 3 and shift 2, index 9 contributes 27 and 2.
     */
    private static CallSite a(MethodHandles.Lookup lookup, String name, MethodType type, String encoded, int multiplier, int shift, int salt) {
        char[] chars = encoded.toCharArray();
        int length = chars.length;
        // scaled is the same for every position: for example, length 24 with salt 28 gives 672.
        int scaled = length * salt;
        for(int index = 0; index < length; index++) {
            chars[index] = (char)(chars[index] ^ hashKey ^ index * multiplier ^ (index >> shift) ^ scaled);
        }
        String decoded = new String(chars);
        // MethodHandles.constant yields a handle of type ()String. Linkage.site compares that type
        // with the requested one, and the invokeExact calls in the message methods need exactly
        // that type.
        return new ConstantCallSite(MethodHandles.constant(String.class, decoded));
    }

    /**
     * The pattern shared by every text method below. Each reads its own cell and, on first use,
     * links through Linkage.site with the bootstrap handle and a fixed argument set. It caches
     * either the CallSite or the LinkageError, so a failed link is rethrown on every later call
     * rather than retried. Cell 0 holds the logger name passed to LogWrapper.
     */
    private static String loggerName() {
        Linkage cached = Linkage.cells.get(0);
        if(cached == null) {
            try {
                // The arguments after the handle line up with a's parameters: lookup, the name
                // "_", the expected type, the encoded text and the three mixing ints. Index 2 of
                // that list is the type that Linkage.site checks.
                cached = Linkage.keep(0, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucfdb\ucfdb\ucfdf\ucfc9\ucfdc\ucfba\ucfd0\ucfd5\ucfd7\ucfc7", 1, 3, 17), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(0, null, error);
            }
        }
        try {
            // get rethrows a stored LinkageError, which the catch below passes on unchanged.
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            // invokeExact needs the call-site type to be exactly ()String. The cast to String
            // makes the call's symbolic type match; without it the call would throw
            // WrongMethodTypeException.
            return (String)target.invokeExact();
        } catch(Throwable error) {
            // Linkage.pass rethrows whatever was caught without wrapping it, checked Throwables
            // included; the throw keyword is there only for the compiler.
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 1 caches the MethodHandle for a rather than a CallSite. It is looked up once with this
     * class's own Lookup, which can see the private method. A ReflectiveOperationException is
     * turned into a matching LinkageError by Linkage.failure, so the cell can store it.
     */
    private static MethodHandle bootstrapHandle() {
        Linkage cached = Linkage.cells.get(1);
        if(cached == null) {
            try {
                MethodHandles.Lookup lookup = MethodHandles.lookup();
                // findStatic needs the exact type from bootstrapType; any mismatch with a's
                // declared parameters makes the lookup fail with NoSuchMethodException.
                cached = Linkage.keep(1, lookup.findStatic(NioSelectorLoop.class, "a", bootstrapType()), null);
            } catch(ReflectiveOperationException error) {
                cached = Linkage.keep(1, null, Linkage.failure(error));
            } catch(LinkageError error) {
                cached = Linkage.keep(1, null, error);
            }
        }
        return (MethodHandle)cached.get();
    }

    /**
     * The exact signature of a, in parameter order: lookup, name, type, encoded text and the three
     * ints, returning CallSite.
     */
    private static MethodType bootstrapType() {
        Class<?>[] caller = {MethodHandles.Lookup.class, String.class, MethodType.class, String.class, int.class, int.class, int.class};
        return MethodType.methodType(CallSite.class, caller);
    }

    /**
     * ()String, the one type every message call site is built with and invoked with.
     */
    private static MethodType stringType() {
        Class<?>[] caller = {};
        return MethodType.methodType(String.class, caller);
    }

    /**
     * Cell 2: the StreamException text that register throws once stopped is set.
     */
    private static String stoppedMessage() {
        Linkage cached = Linkage.cells.get(2);
        if(cached == null) {
            try {
                // Each method passes its own encoded text and mixing ints. Reusing another
                // method's cell index would return whichever text that cell cached first.
                cached = Linkage.keep(2, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucec6\ucee5\uceff\ucec0\ucefa\ucea8\uceb5\uce8c\uce99\uce95\uce70\uce34\uce4f\uce4b\uce6a\uce32\uce02\uce17\uce51\ucff5\ucfe0\ucfc5\ucfd7\ucfa6\ucfb2\ucfb5", 14, 3, 17), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(2, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 3: the exception text for a register argument that is not a Dispatcher.
     */
    private static String notDispatcherMessage() {
        Linkage cached = Linkage.cells.get(3);
        if(cached == null) {
            try {
                cached = Linkage.keep(3, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucee3\ucec9\ucede\uce98\uceef\ucee6\ucefc\ucee1\ucec1\uce9e\uce90\uce8d\ucea2\ucea1\ucef1\uce90\uce6f\uce6b\uce62\uce1a\uce64\uce65\uce7e\uce7e\uce06\uce19\uce00", 8, 3, 15), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(3, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 4: the exception text used when a Dispatcher has no channel but still reports itself
     * open.
     */
    private static String openWithoutChannelMessage() {
        Linkage cached = Linkage.cells.get(4);
        if(cached == null) {
            try {
                cached = Linkage.keep(4, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucd53\ucd73\ucd6b\ucd6a\ucd54\ucd4a\ucd03\ucd43\ucd2e\ucd64\ucd21\ucd19\ucd0d\ucd40\ucd1e\ucde1\ucdec\ucde2\ucdd0\ucd9e\ucdf2\ucdc7\ucdb0\ucdb1\ucda8\ucd80\ucdbc\ucd8e\ucd88\ucc7e\ucc75\ucc67\ucc58\ucc4e", 9, 5, 16), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(4, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 5: the counterpart used when the dispatcher without a channel reports itself closed.
     */
    private static String closedWithoutChannelMessage() {
        Linkage cached = Linkage.cells.get(5);
        if(cached == null) {
            try {
                cached = Linkage.keep(5, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uce09\uce26\uce2f\uce39\uce32\uce23\uce4b\uce0c\uce0c\uce59\uce1d\uce62\uce73\uce21\uce74\uce65\uce4a\uce47", 6, 5, 21), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(5, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 6: the FINEST text logged in register before binding, with the dispatcher description
     * as its argument.
     */
    private static String registerMessage() {
        Linkage cached = Linkage.cells.get(6);
        if(cached == null) {
            try {
                cached = Linkage.keep(6, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucddc\ucdf2\ucdff\ucdf9\ucdd4\ucdfb\ucde9\ucde1\ucdea\ucdeb\ucdf9\ucd94\ucdc6\ucdd3\ucdcb\ucddb\ucdcc\ucdce\ucdcc\ucdca\ucd88\ucdd0\ucde6\ucdac", 3, 4, 28), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(6, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 7: logged once for each bindTo call that returns false.
     */
    private static String retryMessage() {
        Linkage cached = Linkage.cells.get(7);
        if(cached == null) {
            try {
                cached = Linkage.keep(7, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucbe4\ucbc8\ucbc2\ucbca\ucbe6\ucbcb\ucbc6\ucbc8\ucbc6\ucbc5\ucbd0\ucb8d\ucbd0\ucbc7\ucbd0\ucbc6\ucbdd\ucb94\ucbc5\ucbc3\ucbd2\ucbc0\ucbc4\ucbf8\ucbdd\ucbd4\ucbdf\ucb9b\ucbd9\ucbdf\ucbd5\ucbd1\ucbf8\ucbf8\ucbbe\ucbf9\ucbf4\ucbe8\ucbb8\ucbe2\ucba1\ucbed", 1, 1, 28), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(7, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 8: the text placed before the retry count in register's summary log line.
     */
    private static String retriedPrefix() {
        Linkage cached = Linkage.cells.get(8);
        if(cached == null) {
            try {
                cached = Linkage.keep(8, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucc08\ucc29\ucc34\ucc01\ucc3e\ucc1e\ucc64\ucc77\ucc42\ucc4c\ucc4e\uccee\ucca0\uccba\ucc9a\ucc91\ucce1\ucca5\ucce3\uccd8\uccda\uccc5\ucd36\ucd17\ucd09\ucd0d\ucd11\ucd28\ucd6c\ucd66\ucd45\ucd59\ucdb4\ucdb8\ucdac\ucd91\ucd87\ucdcf\ucdfc\ucde9\ucdc7\ucd99\ucdd7\uce60\uce3a\uce6b\uce1f\uce04\uce6d\uce70\uce72\uce1c", 12, 1, 17), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(8, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 9: the text placed after the retry count in the same line.
     */
    private static String retriedSuffix() {
        Linkage cached = Linkage.cells.get(9);
        if(cached == null) {
            try {
                cached = Linkage.keep(9, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucf9f\ucfc0\ucfdb\ucff7\ucff7\ucffa", 11, 2, 23), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(9, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 10: logged instead of the prefix and suffix pair when the first bindTo call succeeds.
     */
    private static String immediateMessage() {
        Linkage cached = Linkage.cells.get(10);
        if(cached == null) {
            try {
                cached = Linkage.keep(10, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uca3a\uca1e\uca0d\uca0d\uca1a\uca3f\uca2b\uca2d\uca5c\uca47\uca5b\uca3e\uca68\uca67\uca79\uca97\uca8b\ucaca\ucaa2\ucaac\ucaa6\ucabc\ucac1\ucaf5\ucacf\ucafe\ucafc\ucaa0\ucafc\ucb03\ucb1e\ucb07\ucb36\ucb3f\ucb25\ucb2d\ucb53\ucb1e\ucb43\ucb43\ucb69\ucb22\ucb72\ucbc0\ucb82", 9, 6, 30), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(10, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 11: logged at FINEST before each blocking select.
     */
    private static String selectingMessage() {
        Linkage cached = Linkage.cells.get(11);
        if(cached == null) {
            try {
                cached = Linkage.keep(11, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucde8\ucdc8\ucdd7\ucde3\ucdd8\ucd81\ucd81\ucd9b\ucdae\ucdb1\ucd51\ucd0e\ucd4a\ucd69\ucd7e\ucd16\ucd18\ucd12\ucd2c\ucd78\ucc8b\ucc9e", 13, 6, 30), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(11, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 12: the FINEST format text whose argument is the count that select returned.
     */
    private static String selectedMessage() {
        Linkage cached = Linkage.cells.get(12);
        if(cached == null) {
            try {
                cached = Linkage.keep(12, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucd2e\ucd0f\ucd12\ucd27\ucd18\ucd38\ucd42\ucd51\ucd64\ucd6a\ucd68\ucdc6\ucd82\ucd98\ucda4\ucdb1\ucdcc\ucdd7\ucdd3\ucdee\ucdbd\ucdea\ucc54\ucc05\ucc6b\ucc24\ucc3a\ucc4f\ucc57\ucc5b\ucc65\ucc70\ucc84", 12, 1, 18), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(12, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 13: passed to logThrowable when an InterruptedIOException ends the loop.
     */
    private static String interruptedMessage() {
        Linkage cached = Linkage.cells.get(13);
        if(cached == null) {
            try {
                cached = Linkage.keep(13, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucf20\ucf0e\ucf03\ucf05\ucf28\ucf07\ucf15\ucf1d\ucf16\ucf17\ucf05\ucf68\ucf24\ucf20\ucf37\ucf21\ucf2b\ucf28\ucf2a\ucf20\ucf21\ucf33\ucf4f", 3, 6, 4), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(13, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 14: passed to logThrowable for any other IOException that ends the loop.
     */
    private static String ioFailedMessage() {
        Linkage cached = Linkage.cells.get(14);
        if(cached == null) {
            try {
                cached = Linkage.keep(14, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucdc4\ucdec\ucdeb\ucde7\ucdd4\ucdf5\ucdfd\ucdcf\ucdc3\ucdc4\ucdcc\ucd9b\ucdd7\ucda2\ucdbe\ucde7\ucd96\ucdf5\ucd9a\ucdf0\ucd8e\ucd9e\ucd82\ucd99\ucd86\ucd87\ucd65\ucd66\ucd6c", 5, 3, 24), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(14, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 15: passed to logThrowable for any other Exception that ends the loop.
     */
    private static String unexpectedMessage() {
        Linkage cached = Linkage.cells.get(15);
        if(cached == null) {
            try {
                cached = Linkage.keep(15, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucf37\ucf12\ucf02\ucf03\ucf13\ucf37\ucf20\ucf27\ucf59\ucf53\ucf5c\ucf06\ucf79\ucf79\ucf7a\ucf26\ucf9a\ucf8f\ucf8c\ucf82\ucfaf\ucfa3\ucfa6\ucfa8\ucfd1", 8, 4, 3), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(15, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cells 16 to 18 belong to the Throwable path in runLoop: the text before teardown, the text
     * for a close failure, and the text after teardown.
     */
    private static String loopEndingMessage() {
        Linkage cached = Linkage.cells.get(16);
        if(cached == null) {
            try {
                cached = Linkage.keep(16, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uce1c\uce3a\uce2f\uce11\uce34\uce03\uce79\uce79\uce6b\uce52\uce48\uce0d\ucea5\uceb5\uceb9\uce90\uce93\uce8f\ucef9\ucec7\ucee7\ucedc", 11, 3, 16), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(16, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String closeFailedMessage() {
        Linkage cached = Linkage.cells.get(17);
        if(cached == null) {
            try {
                cached = Linkage.keep(17, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucfd2\ucff7\ucfe7\ucfe6\ucff6\ucfd2\ucfc5\ucfc2\ucfbc\ucfb6\ucfb9\ucfe3\ucf8e\ucf9d\ucf9c\ucf82\ucf6f\ucf70\ucf63\ucf23\ucf5e\ucf4b\ucf48\ucf46\ucf2b\ucf27\ucf22\ucf2c\ucf15", 8, 5, 6), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(17, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String loopEndedMessage() {
        Linkage cached = Linkage.cells.get(18);
        if(cached == null) {
            try {
                cached = Linkage.keep(18, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uce92\ucebd\uceb3\uceb8\uce9f\uceb1\uceb8\uceb5\uceae\uceae\ucebf\uceef\ucea5\uceba\ucead\uceb2\uce96\uce93\uce9c", 2, 2, 26), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(18, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cells 19 to 21 serve the stop path reached by break finished or by the loop ending normally.
     */
    private static String stopMessage() {
        Linkage cached = Linkage.cells.get(19);
        if(cached == null) {
            try {
                cached = Linkage.keep(19, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucf6a\ucf41\ucf42\ucf55\ucf74\ucf5e\ucf6a\ucf6b\ucf70\ucf74\ucf68\ucf44\ucf18\ucf05\ucf07\ucf1f\ucf3f\ucf2e\ucf2e\ucf19\ucf3d\ucf3b", 6, 1, 1), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(19, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String stopCloseFailed() {
        Linkage cached = Linkage.cells.get(20);
        if(cached == null) {
            try {
                cached = Linkage.keep(20, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucd38\ucd1c\ucd0f\ucd0f\ucd18\ucd3d\ucd29\ucd2f\ucd5e\ucd45\ucd59\ucd32\ucd68\ucd6a\ucd78\ucd97\ucd95\ucd8b\ucdbb\ucdfa\ucda0\ucdb4\ucdd4\ucddb\ucdd9\ucde4\ucdf2\ucded\ucde3", 9, 5, 20), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(20, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String stopEndedMessage() {
        Linkage cached = Linkage.cells.get(21);
        if(cached == null) {
            try {
                cached = Linkage.keep(21, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucff9\ucfd1\ucfd6\ucfda\ucfe9\ucfc8\ucfc0\ucff2\ucfff\ucff8\ucff0\ucfa7\ucfe9\ucf89\ucf9f\ucf8f\ucf89\ucf8b\ucf8d", 5, 6, 7), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(21, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cells 22 to 24 serve the teardown block reached through break failed.
     */
    private static String exitMessage() {
        Linkage cached = Linkage.cells.get(22);
        if(cached == null) {
            try {
                cached = Linkage.keep(22, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uceb2\uce9c\uce91\uce97\uceba\uce95\uce87\uce8f\uce85\uce84\uce96\ucefb\uceab\uceb3\ucea7\uceb6\ucebd\ucea9\ucea7\uce81\ucea9\uceaa", 3, 3, 21), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(22, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String exitCloseFailed() {
        Linkage cached = Linkage.cells.get(23);
        if(cached == null) {
            try {
                cached = Linkage.keep(23, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucc50\ucc70\ucc6f\ucc5b\ucc60\ucc39\ucc39\ucc23\ucc17\ucc08\ucce8\uccb7\uccf1\uccdf\uccd9\uccba\uccbf\ucca5\ucc99\ucccc\ucd7a\ucd72\ucd66\ucd55\ucd52\ucd2b\ucd21\ucd2a\ucd18", 13, 3, 28), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(23, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String exitEndedMessage() {
        Linkage cached = Linkage.cells.get(24);
        if(cached == null) {
            try {
                cached = Linkage.keep(24, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uce4c\uce6a\uce7f\uce41\uce65\uce52\uce28\uce28\uce38\uce01\uce1b\uce5e\ucee7\ucef1\ucef5\uced7\uced8\uced4\ucea0", 11, 2, 16), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(24, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cells 25 to 27 serve the teardown block reached through break ioFailed.
     */
    private static String endMessage() {
        Linkage cached = Linkage.cells.get(25);
        if(cached == null) {
            try {
                cached = Linkage.keep(25, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uce86\uceaa\ucea1\ucea9\uce86\uceab\ucea7\ucea9\ucea0\ucea3\uceb7\ucee4\uceb6\uceac\uceb6\ucea1\uceaa\ucebc\uceb4\uce9c\uceb6\uceb7", 1, 4, 23), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(25, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String endCloseFailed() {
        Linkage cached = Linkage.cells.get(26);
        if(cached == null) {
            try {
                cached = Linkage.keep(26, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucecf\uceee\ucef2\ucec7\ucefb\ucedb\ucea0\uceb3\uce81\uce8f\uce8c\uce22\uce63\uce74\uce59\uce53\uce32\uce29\uce36\uce42\uce13\uce02\ucfed\ucff7\ucfd6\ucfde\ucfd7\ucfad\ucfb8", 12, 6, 15), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(26, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String endEndedMessage() {
        Linkage cached = Linkage.cells.get(27);
        if(cached == null) {
            try {
                cached = Linkage.keep(27, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uce00\uce2e\uce22\uce24\uce0a\uce25\uce36\uce3e\uce32\uce33\uce20\uce4d\uce0e\uce10\uce0d\uce17\uce18\uce1c\uce11", 3, 1, 20), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(27, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cells 28 to 30 serve the final teardown block, reached through break interrupted.
     */
    private static String finalMessage() {
        Linkage cached = Linkage.cells.get(28);
        if(cached == null) {
            try {
                cached = Linkage.keep(28, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucede\ucef4\ucef5\ucee7\ucec6\uced5\uced3\ucec7\ucec9\ucecc\ucea2\ucefb\uceb7\ucea3\uce83\uce9e\uce91\uce81\uce83\uce51\uce75\uce6a", 7, 3, 19), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(28, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String finalCloseFailed() {
        Linkage cached = Linkage.cells.get(29);
        if(cached == null) {
            try {
                cached = Linkage.keep(29, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucd8e\ucda1\ucdaf\ucda4\ucd82\ucdac\ucda5\ucda8\ucdb0\ucdb0\ucda1\ucdf1\ucdaa\ucdb3\ucdac\ucdb8\ucd93\ucd86\ucd8b\ucdc1\ucd8a\ucd95\ucd88\ucd8c\ucd87\ucd81\ucd9a\ucd9e\ucd91", 2, 5, 26), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(29, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    private static String finalEndedMessage() {
        Linkage cached = Linkage.cells.get(30);
        if(cached == null) {
            try {
                cached = Linkage.keep(30, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucd68\ucd4f\ucd59\ucd5a\ucd45\ucd73\ucd72\ucd07\ucd14\ucd1c\ucd35\ucd6d\ucd3f\ucdd8\ucdc7\ucdc0\ucdec\ucde1\ucdf6", 10, 2, 28), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(30, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 31: the FINEST format text for each dispatcher that registerPending takes from the
     * queue.
     */
    private static String pendingMessage() {
        Linkage cached = Linkage.cells.get(31);
        if(cached == null) {
            try {
                cached = Linkage.keep(31, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uccea\uccca\uccd5\ucce1\uccda\ucc83\ucc83\ucc99\uccac\uccb3\ucc53\ucc0c\ucc5e\ucc6e\ucc71\ucc09\ucc1d\ucc19\ucc69\ucc2f\ucd97\ucdcf\ucd9d\ucdfc\ucdf4\ucdc6\ucd82\ucd99\ucda3\ucdbf\ucd46\ucd44\ucd6d\ucd7d", 13, 5, 27), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(31, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 32: shared by registerPending and the requeue branch of processSelected for
     * IOExceptions while configuring or registering a channel.
     */
    private static String channelConfigFailed() {
        Linkage cached = Linkage.cells.get(32);
        if(cached == null) {
            try {
                cached = Linkage.keep(32, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucff8\ucfdd\ucfcc\ucfcd\ucfde\ucffa\ucfec\ucfeb\ucf92\ucf98\ucf96\ucfcc\ucfb4\ucfbe\ucfa8\ucfe9\ucf4d\ucf11\ucf5a\ucf45\ucf7c\ucf7a\ucf79\ucf76\ucf18\ucf07\ucf4c\ucf02\ucf30\ucf3b\ucf2a\ucf23\uced3", 8, 1, 4), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(32, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 33: logged when register hits a cancelled key that has not been flushed yet.
     */
    private static String keyCancelledMessage() {
        Linkage cached = Linkage.cells.get(33);
        if(cached == null) {
            try {
                cached = Linkage.keep(33, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uccc1\ucce7\uccf2\ucccc\ucce9\uccde\ucca4\ucca4\uccb7\ucc8e\ucc94\uccd1\ucc6f\ucc66\ucc7c\ucc0a\ucc4c\ucc13\ucc3c\ucc3c\ucc33\ucc06\ucc09\ucc01\ucde5\ucde9\ucdb6\ucdc7\ucdd3\ucddb\ucda6\ucdb8\ucd9a", 11, 6, 29), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(33, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 34: the FINEST text for each ready key, with the dispatcher description as its
     * argument.
     */
    private static String selectedKeyMessage() {
        Linkage cached = Linkage.cells.get(34);
        if(cached == null) {
            try {
                cached = Linkage.keep(34, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucedc\ucef8\uceeb\uceeb\ucefd\uced8\ucecc\uceca\uceb8\ucea3\ucebf\uced4\uce89\uce86\uce84\uce74\uce62\uce7c\uce56\uce5e\uce04\uce4b\uce39\uce33\uce2f\uce17\uce0b\uce5a\uce4e\ucfec\ucfac\ucff8", 9, 2, 13), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(34, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 35: logged when the handler returns true and the dispatcher goes back on the register
     * queue.
     */
    private static String readdMessage() {
        Linkage cached = Linkage.cells.get(35);
        if(cached == null) {
            try {
                cached = Linkage.keep(35, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucf04\ucf21\ucf31\ucf30\ucf20\ucf04\ucf13\ucf14\ucf6b\ucf61\ucf6e\ucf34\ucf4f\ucf4b\ucf52\ucf40\ucfa6\ucfa9\ucfaa\ucfb2\ucfcf\ucf90\ucf9e\ucf83\ucfed\ucfee\ucff7\ucff8\ucfc9\ucf86\ucfd8\ucfd9\uce25\uce25\uce3c\uce23\uce49\uce1a\uce49\uce0c", 8, 3, 3), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(35, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 36: logged when the handler returns false and the dispatcher is not re-added.
     */
    private static String skipMessage() {
        Linkage cached = Linkage.cells.get(36);
        if(cached == null) {
            try {
                cached = Linkage.keep(36, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uccf8\uccdd\ucccd\ucccc\uccdc\uccf8\uccef\ucce8\ucc96\ucc9c\ucc93\uccc9\uccb5\uccb6\uccaf\uccac\ucc10\ucc4f\ucc41\ucc5c\ucc73\ucc70\ucc69\ucc66\ucc17\ucc58\ucc06\ucc07\ucc3c\ucc3c\ucc25\ucc3a\ucd93\ucdc0\ucd93\ucdd6", 8, 4, 25), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(36, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 37: a prefix joined directly to the describe output when the handler throws
     * StreamException.
     */
    private static String skipFailedPrefix() {
        Linkage cached = Linkage.cells.get(37);
        if(cached == null) {
            try {
                cached = Linkage.keep(37, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucc16\ucc3c\ucc3d\ucc2f\ucc0e\ucc1d\ucc1b\ucc0f\ucc00\ucc05\ucc6b\ucc32\ucc6c\ucc6b\ucc49\ucc16\ucc4a\ucc50\ucc42\uccbf\ucca3\uccb8\uccac\ucc91\ucc99\uccd0\ucc8f\ucc8d\ucce9\uccb4\ucceb\ucce9\uccd2\uccdd\uccd5\uccd9\ucc98\ucd7d", 7, 5, 23), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(37, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 38: the FINEST format text for each entry drained from updateQueue.
     */
    private static String requeueMessage() {
        Linkage cached = Linkage.cells.get(38);
        if(cached == null) {
            try {
                cached = Linkage.keep(38, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucc48\ucc66\ucc6b\ucc6d\ucc40\ucc6f\ucc7d\ucc75\ucc7e\ucc7f\ucc6d\ucc00\ucc44\ucc44\ucc44\ucc5e\ucc44\ucc5a\ucc58\ucc5e\ucc1c\ucc76\ucc06\ucc09\ucc0d\ucc6b\ucc28\ucc3e\ucc26\ucc77\ucc3c\ucc32\ucc0f\ucc04\ucc00\ucc18\ucc55\ucc4c\ucc0a\ucc46\ucc06", 3, 4, 20), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(38, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 39: logged before a dispatcher with a positive socket timeout is handed to the
     * executor.
     */
    private static String timeoutMessage() {
        Linkage cached = Linkage.cells.get(39);
        if(cached == null) {
            try {
                cached = Linkage.keep(39, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucb1c\ucb32\ucb3f\ucb39\ucb15\ucb3a\ucb28\ucb20\ucb28\ucb29\ucb3b\ucb56\ucb00\ucb14\ucb0d\ucb0e\ucb04\ucb11\ucb13\ucb01\ucb02\ucb08\ucb32\ucb51\ucb54\ucb56\ucb58\ucb22\ucb71\ucb6c\ucb7c\ucb67\ucb1d\ucb4a\ucb52\ucb59\ucb55\ucb5c\ucb5b\ucb5d", 3, 2, 28), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(39, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 40: the format text for each selector key cancelled by closeAll.
     */
    private static String closeKeyMessage() {
        Linkage cached = Linkage.cells.get(40);
        if(cached == null) {
            try {
                cached = Linkage.keep(40, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucf56\ucf7f\ucf7b\ucf76\ucf42\ucf6a\ucf69\ucf62\ucf59\ucf5f\ucf44\ucf12\ucf40\ucf45\ucf06\ucf4e\ucf32\ucf37\ucf32\ucf34\ucf3f\ucf69\ucf32\ucf20\ucf08\ucf1b\ucf1c\ucf19\ucf02\ucf0f\ucf44\ucf06\ucff4\ucff3\ucff7\ucff2\ucff9\ucfb5\ucfa3\ucffc\ucf8a\ucfc3", 4, 3, 1), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(40, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 41: a prefix joined to the describe output when configureBlocking fails for a
     * registered key in closeAll.
     */
    private static String closeKeyFailedPrefix() {
        Linkage cached = Linkage.cells.get(41);
        if(cached == null) {
            try {
                cached = Linkage.keep(41, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uc928\uc90b\uc910\uc92f\uc916\uc944\uc958\uc961\uc972\uc97e\uc99a\uc9de\uc9aa\uc9a9\uc9c1\uc9d1\uc9f9\uc9f3\uc9fd\uc80d\uc81d\uc86d\uc829\uc840\uc854\uc85f\uc865\uc836\uc886\uc89b\uc8a5\uc8ae\uc8c5\uc8d6\uc8c2\uc8fd\uc8ab\ucb1c\ucb02\ucb3c\ucb20\ucb6b\ucb5e\ucb41\ucb6d\ucb21\ucb94\ucb8b\ucbb5\ucbb3\ucba1\ucbc0\ucb99\ucbbd", 14, 1, 30), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(41, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 42: the format text for each queued dispatcher that closeAll drains.
     */
    private static String closeQueuedMessage() {
        Linkage cached = Linkage.cells.get(42);
        if(cached == null) {
            try {
                cached = Linkage.keep(42, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucb87\ucbae\ucbaa\ucba7\ucb93\ucbbb\ucbb8\ucbb3\ucb89\ucb8f\ucb94\ucbc2\ucb9f\ucb98\ucb99\ucb80\ucbfa\ucbe3\ucbe8\ucbe5\ucbbe\ucbd3\ucbd2\ucbde\ucbeb\ucb8a\ucbc0\ucbcd\ucbcc\ucb9a\ucbc3\ucbdc\ucb38\ucb2a\ucb33\ucb20\ucb37\ucb3e\ucb33\ucb73\ucb09\ucb04\ucb0b\ucb07\ucb1a\ucb09\ucb4d\ucb53\ucb74\ucb3b\ucb7a", 4, 5, 25), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(42, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 43: a prefix joined to the describe output when a queued channel cannot return to
     * blocking mode.
     */
    private static String closeQueuedFailedPrefix() {
        Linkage cached = Linkage.cells.get(43);
        if(cached == null) {
            try {
                cached = Linkage.keep(43, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uce38\uce11\uce15\uce18\uce2c\uce04\uce07\uce0c\uce36\uce30\uce2b\uce7d\uce24\uce3d\uce2a\uce28\uce40\uce40\uce51\uce53\uce4e\uce04\uce5f\uce44\uce79\uce78\uce7d\uce3c\uce61\uce66\uce67\uce7e\uce87\uce9e\uce95\uce98\ucec3\uce8e\uce8f\uce83\uceb6\ucef7\ucebd\uceb0\uceb1\ucee7\ucead\ucea0\ucede\uced2\ucedf\ucecc\uce98\uce86", 4, 4, 6), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(43, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 44: logged at FINE by stop before it wakes the selector.
     */
    private static String stopRequestedMessage() {
        Linkage cached = Linkage.cells.get(44);
        if(cached == null) {
            try {
                cached = Linkage.keep(44, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\uce50\uce74\uce67\uce67\uce71\uce54\uce40\uce46\uce34\uce2f\uce33\uce58\uce05\uce1b\uce0b\uceed\ucefd\uceed\uced1\uced1", 9, 2, 15), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(44, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Cell 45, the last of the 46 cells: the text that describe puts between the local address and
     * toString.
     */
    private static String describeSeparator() {
        Linkage cached = Linkage.cells.get(45);
        if(cached == null) {
            try {
                cached = Linkage.keep(45, Linkage.site(bootstrapHandle(), MethodHandles.lookup(), "_", stringType(), "\ucf0f", 10, 3, 21), null);
            } catch(LinkageError error) {
                cached = Linkage.keep(45, null, error);
            }
        }
        try {
            CallSite site = (CallSite)cached.get();
            MethodHandle target = site.getTarget();
            return (String)target.invokeExact();
        } catch(Throwable error) {
            throw Linkage.pass(error);
        }
    }

    /**
     * Immutable record of one link attempt, holding either the linked value or the LinkageError.
     * cells has one slot per text method plus slot 1 for the bootstrap handle, 46 in all, so a new
     * text method needs a new index and a larger array.
     */
    private static final class Linkage {
        static final AtomicReferenceArray<Linkage> cells = new AtomicReferenceArray<>(46);
        final Object value;
        final LinkageError error;

        Linkage(Object value, LinkageError error) {
            this.value = value;
            this.error = error;
        }

        static Linkage keep(int index, Object value, LinkageError error) {
            // compareAndSet from null keeps the first stored result. If two threads link the same
            // cell at once, both do the work, but both return the winner's entry, so every caller
            // sees one value per cell.
            cells.compareAndSet(index, null, new Linkage(value, error));
            return cells.get(index);
        }

        /**
         * Throws the stored error on every call, so a cell that failed once fails on every later
         * use.
         */
        Object get() {
            if(error != null) {
                throw error;
            }
            return value;
        }

        /**
         * Calls the bootstrap handle with the arguments and checks that it produced a CallSite
         * whose target type equals values[2], the requested type. Any non-Error failure, including
         * those two checks, is wrapped in BootstrapMethodError.
         */
        static Object site(MethodHandle handle, Object... values) {
            try {
                Object result = handle.invokeWithArguments(values);
                if(!(result instanceof CallSite)) {
                    throw new ClassCastException();
                }
                MethodType actual = ((CallSite)result).getTarget().type();
                if(!actual.equals(values[2])) {
                    throw new WrongMethodTypeException();
                }
                return result;
            } catch(Error error) {
                throw error;
            } catch(Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        static Object constant(MethodHandle handle, Object... values) {
            try {
                if(handle.type().parameterCount() < 2 || handle.type().parameterType(0) != MethodHandles.Lookup.class) {
                    throw new BootstrapMethodError();
                }
                Class<?> type = (Class<?>)values[2];
                return MethodHandles.identity(type).invoke(handle.invokeWithArguments(values));
            } catch(Error error) {
                throw error;
            } catch(Throwable error) {
                throw new BootstrapMethodError(error);
            }
        }

        /**
         * Maps a reflective failure to a LinkageError the cell can store. For example, a
         * NoSuchMethodException with no cause becomes a NoSuchMethodError whose cause is that
         * exception; if the cause is already a LinkageError, that cause is returned directly.
         */
        static LinkageError failure(ReflectiveOperationException error) {
            if(error.getCause() instanceof LinkageError) {
                return (LinkageError)error.getCause();
            }
            // The default for any other reflective failure. The checks that follow replace it with
            // a more specific error, each tested in turn.
            LinkageError result = new IncompatibleClassChangeError(error.getMessage());
            if(error instanceof IllegalAccessException) {
                result = new IllegalAccessError(error.getMessage());
            }
            if(error instanceof NoSuchMethodException) {
                result = new NoSuchMethodError(error.getMessage());
            }
            if(error instanceof NoSuchFieldException) {
                result = new NoSuchFieldError(error.getMessage());
            }
            // initCause is allowed here because each new error was built with a message only and
            // has no cause set yet.
            result.initCause(error.getCause() == null ? error : error.getCause());
            return result;
        }

        /**
         * The cast to the type parameter is unchecked, so the throw lets any Throwable, checked or
         * not, through without wrapping. The declared RuntimeException return value is never
         * produced; it only lets callers write throw Linkage.pass(e).
         */
        @SuppressWarnings("unchecked")
        static <T extends Throwable> RuntimeException pass(Throwable error) throws T {
            throw (T)error;
        }
    }
}
