/*
 * Bundles many unrelated helpers into one class: each constructor records a small kind tag and
 * fills two untyped slots, primary and secondary, with the objects that role needs. Each method
 * casts those slots to the types its role expects, so a method works only on an instance built by
 * the matching constructor; applyStyle, onWebViewLoaded and toString are the methods that branch
 * on the kind. Roles include rounding seek bar drawables, wiring emoji support into an EditText,
 * saving and restoring registry state, checking child bounds against a parent, and seeking in an
 * MPEG program stream buffer. Others send billing log entries, run Room-style schema migrations,
 * rename profiles, and relay connection, load and task results to delegates. The one non-final
 * static field is the query info generator, created lazily and shared by every instance.
 */
package unnamed;

import app.BaseApplication;
import data.NetworkUsageProvider;

import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.os.DeadObjectException;
import android.os.Handler;
import android.os.RemoteException;
import android.text.method.KeyListener;
import android.text.method.NumberKeyListener;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.AbsSeekBar;
import android.widget.EditText;

import androidx.work.impl.WorkDatabase_Impl;

import dev.soldavo.android.netblocker.MainActivity;
import dev.soldavo.android.netblocker.appwidget.XWidgetProvider;
import dev.soldavo.android.netblocker.datausage.DataUsageActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Apart from the constructor-set kind, instances carry no type information, so a wrong cast in any
 * method shows up as a ClassCastException at call time rather than at construction.
 */
public class DispatchWrapper implements ActivityResultHandler, ResultListener, ConnectionListener, TimestampSearcher, LoadErrorListener, ReleaseListener, InstanceProvider, SessionFactory, PageLoadListener, NameChangeListener, NameValidator {
   /**
    * The order matters: applyStyle reads index 0 as the indeterminate drawable and index 1 as the
    * progress drawable.
    */
   public static final int[] seekBarDrawableAttrs = new int[]{android.R.attr.indeterminateDrawable, android.R.attr.progressDrawable};
   /**
    * Filled on first use by requestBannerAd while holding the class lock; a null result is not
    * cached as failure, so the next request tries to load again.
    */
   public static QueryInfoGenerator queryInfoGenerator;
   /**
    * Set once by every constructor; the methods that switch on it send every unmatched value to
    * their default branch.
    */
   public final byte kind;
   /**
    * Role-specific payload; its type depends entirely on which constructor ran.
    */
   public Object primary;
   /**
    * Second role-specific payload; for kind 1 it starts null and later caches a bitmap, for the
    * billing role it is the log sender.
    */
   public Object secondary;

   /**
    * Kind 15 pairs a growable byte buffer (512 bytes initially) with a DataOutputStream writing
    * into it, so bytes written through secondary accumulate in primary; any other kind gets two
    * empty SparseIntArrays, of which clearCache empties only primary.
    */
   public DispatchWrapper(byte kind) {
      this.kind = kind;
      switch(kind) {
      case 15: {
         ByteArrayOutputStream stream = new ByteArrayOutputStream(512);
         this.primary = stream;
         this.secondary = new DataOutputStream(stream);
         return;
      }
      default:
         this.primary = new SparseIntArray();
         this.secondary = new SparseIntArray();
      }
   }

   /**
    * Kind 1 styles a seek bar; secondary stays null until roundDrawable stores the first bitmap it
    * meets.
    */
   public DispatchWrapper(AbsSeekBar seekBar) {
      this.kind = 1;
      this.primary = seekBar;
   }

   /**
    * Kind 26 sets up billing logging: primary holds the base log context that most log methods
    * attach to entries, secondary the sender. Any failure while building the transport, including
    * an unsupported encoding, marks the sender disabled instead of failing the constructor.
    */
   public DispatchWrapper(Context context, BillingLogContext logContext) {
      this.kind = 26;
      BillingLogSender sender = new BillingLogSender();

      try {
         TransportHub.initialize(context);
         TransportFactoryHolder factory = TransportHub.getInstance().newFactory(Destinations.DEFAULT);
         Encoding encoding = new Encoding("proto");
         EventTransformer transformer = new EventTransformer((byte)18);
         Set supported = (Set)factory.supportedEncodings;
         // Only the "proto" encoding is accepted; the IllegalArgumentException thrown here is
         // caught below and turns into a disabled sender.
         if (!supported.contains(encoding)) {
            throw new IllegalArgumentException(String.format("%s is not supported byt this factory. Supported encodings are: %s.", encoding, supported));
         }

         sender.transport = new BillingTransport((TransportTarget)factory.target, encoding, transformer, (TransportHub)factory.hub);
      } catch (Throwable e) {
         sender.disabled = true;
      }

      this.secondary = sender;
      this.primary = logContext;
   }

   /**
    * Kind 14 keeps the handler only when a listener is given; calling getClass on it makes a null
    * handler with a non-null listener fail at construction, and with a null listener postEvent
    * finds no handler and posts nothing.
    */
   public DispatchWrapper(Handler handler, Client listener) {
      this.kind = 14;
      if (listener != null) {
         handler.getClass();
      } else {
         handler = null;
      }

      this.primary = handler;
      this.secondary = listener;
   }

   /**
    * Kind 4 attaches an emoji text watcher and a process-wide editable factory to the field; every
    * other kind only wraps the field in a CompositeHelper, which wrapInputConnection and
    * setEmojiEnabled later use through its target.
    */
   public DispatchWrapper(EditText editText, byte kind) {
      this.kind = kind;
      switch(kind) {
      case 4: {
         this.primary = editText;
         EmojiWatcher watcher = new EmojiWatcher(editText);
         this.secondary = watcher;
         editText.addTextChangedListener(watcher);
         // Double-checked locking: the unsynchronized test skips the lock once the factory exists,
         // and the second test inside the lock keeps two threads from both building one.
         if (EditableFactoryImpl.instance == null) {
            Object lock = EditableFactoryImpl.LOCK;
            synchronized(lock) {
               if (EditableFactoryImpl.instance == null) {
                  EditableFactoryImpl factory = new EditableFactoryImpl();

                  try {
                     // Passing false looks the class up without running its static initializer; if
                     // the lookup fails the factory is still published, just without the watcher
                     // class.
                     EditableFactoryImpl.watcherClass = Class.forName("android.text.DynamicLayout$ChangeWatcher", false, EditableFactoryImpl.class.getClassLoader());
                  } catch (Throwable e) {
                     // the watcher class is optional; without it the factory works as before
                  }

                  EditableFactoryImpl.instance = factory;
               }
            }
         }

         // Every kind-4 field shares the same factory instance.
         editText.setEditableFactory(EditableFactoryImpl.instance);
         return;
      }
      default:
         this.primary = editText;
         this.secondary = new CompositeHelper(editText);
      }
   }

   /**
    * Kind 10 drives saved-state handling: performRestore and saveState read the data context in
    * primary.
    */
   public DispatchWrapper(AppDataContext dataContext) {
      this.kind = 10;
      this.primary = dataContext;
      this.secondary = new StateRegistry(dataContext);
   }

   /**
    * Kind 16 seeks in a program stream; the ParsableBytes in secondary is reused as the scratch
    * window by every seekMpegPs call and emptied by reset.
    */
   public DispatchWrapper(TimeAdjuster adjuster) {
      this.kind = 16;
      this.primary = adjuster;
      this.secondary = new ParsableBytes();
   }

   /**
    * Kind 18 keeps the caller's holder in secondary and a fresh empty map in primary.
    */
   public DispatchWrapper(MapHolder holder) {
      this.kind = 18;
      this.secondary = holder;
      this.primary = new HashMap<>();
   }

   /**
    * Kind 11 answers bound queries; the flags object is shared by isViewFullyVisible and
    * findNextFocusable, which overwrite all its fields on each check, so the initial zero only
    * matters before the first call.
    */
   public DispatchWrapper(BoundsCallback callback) {
      this.kind = 11;
      this.primary = callback;
      BoundFlags flags = new BoundFlags();
      flags.flags = 0;
      this.secondary = flags;
   }

   /**
    * Kind 29 stores only the holder and context; the options argument is not kept.
    */
   public DispatchWrapper(SourceHolder holder, Context context, SourceOptions options) {
      this.kind = 29;
      this.secondary = holder;
      this.primary = context;
   }

   /**
    * Kind 7 collects "name=value" strings in primary for toString, with secondary supplying the
    * class name printed in front.
    */
   public DispatchWrapper(Object owner) {
      this.kind = 7;
      this.secondary = owner;
      this.primary = new ArrayList<>();
   }

   /**
    * Generic form: the caller picks the kind and the slot contents, and must match them to
    * whichever methods it will call.
    */
   public DispatchWrapper(Object first, Object second, byte kind) {
      this.kind = kind;
      this.primary = first;
      this.secondary = second;
   }

   /**
    * Same as the three-argument form but stores the arguments in reverse slots; the boolean is
    * never read and only selects this overload.
    */
   public DispatchWrapper(Object first, Object second, byte kind, boolean swapped) {
      this.kind = kind;
      this.primary = second;
      this.secondary = first;
   }

   /**
    * Kind 17 keeps the URL for the failure message in onLoadFailed and the callback that receives
    * the result; the loader itself is not stored.
    */
   public DispatchWrapper(UrlLoader loader, String url, UrlResultCallback callback) {
      this.kind = 17;
      this.primary = url;
      this.secondary = callback;
   }

   /**
    * The special name ":memory:" (any case) and blank paths have no file and are skipped;
    * SQLiteDatabase.deleteDatabase also removes the database's journal side files, and any
    * exception it throws is logged as a warning rather than rethrown.
    */
   public static void deleteDatabaseFile(String path) {
      if (!path.equalsIgnoreCase(":memory:")) {
         if (path.trim().length() != 0) {
            StringBuilder builder = new StringBuilder("deleting the database file: ");
            builder.append(path);
            Log.w("SupportSQLite", builder.toString());

            try {
               SQLiteDatabase.deleteDatabase(new File(path));
               return;
            } catch (Exception e) {
               Log.w("SupportSQLite", "delete failed: ", e);
            }
         }
      }
   }

   /**
    * Counts a row each time the running count reaches spanCount and resets it, so only completed
    * rows are added in the loop. Trace with 5 items and spanCount 2: rows rise at items 2 and 4,
    * inRow ends at 1, and 1 + 1 > 2 is false, giving 2. With spanCount 0 or less every item takes
    * the greater-than branch, and the final test adds one more row, so 0 items yield 1.
    */
   public static int computeRowCount(int itemCount, int spanCount) {
      int rows = 0;
      int inRow = 0;

      for(int index = 0; index < itemCount; ++index) {
         ++inRow;
         if (inRow == spanCount) {
            ++rows;
            inRow = 0;
         } else if (inRow > spanCount) {
            ++rows;
            inRow = 1;
         }
      }

      if (inRow + 1 > spanCount) {
         ++rows;
      }

      return rows;
   }

   /**
    * Loads the parent's and the child's start and end edges into the shared flags, applies a fixed
    * preset mask, and lets BoundFlags.matches decide; the edge values from the previous check are
    * overwritten first.
    */
   public final boolean isViewFullyVisible(View view) {
      BoundFlags flags = (BoundFlags)this.secondary;
      BoundsCallback callback = (BoundsCallback)this.primary;
      int parentStart = callback.getParentStart();
      int parentEnd = callback.getParentEnd();
      int childStart = callback.getChildStart(view);
      int childEnd = callback.getChildEnd(view);
      flags.parentStart = parentStart;
      flags.parentEnd = parentEnd;
      flags.childStart = childStart;
      flags.childEnd = childEnd;
      flags.flags = 24579;
      return flags.matches();
   }

   /**
    * Produces "name=value" entries for toString; String.valueOf turns a null value into "null",
    * and the builder is sized to the exact result length.
    */
   public final void addFormattedParam(Object value, String name) {
      int nameLength = name.length();
      String text = String.valueOf(value);
      int textLength = text.length();
      StringBuilder builder = new StringBuilder(nameLength + 1 + textLength);
      builder.append(name);
      builder.append("=");
      builder.append(text);
      ((ArrayList)this.primary).add(builder.toString());
   }

   /**
    * Kind 1 reads the two seek bar drawables from attrs and replaces them with rounded versions;
    * every other kind reads one boolean attribute and switches emoji handling to it.
    */
   public void applyStyle(AttributeSet attrs, int defStyleAttr) {
      byte kind = this.kind;
      boolean enabledByDefault = true;
      switch(kind) {
      case 1: {
         AbsSeekBar seekBar = (AbsSeekBar)this.primary;
         StyledAttributes styled = StyledAttributes.obtain(seekBar.getContext(), attrs, seekBarDrawableAttrs, defStyleAttr);
         Drawable drawable = styled.getDrawable(0);
         if (drawable != null) {
            // An animated indeterminate drawable is rebuilt frame by frame, keeping each frame's
            // duration and the one-shot setting, because each frame must be rounded separately.
            if (drawable instanceof AnimationDrawable) {
               AnimationDrawable animation = (AnimationDrawable)drawable;
               int numberOfFrames = animation.getNumberOfFrames();
               AnimationDrawable rounded = new AnimationDrawable();
               rounded.setOneShot(animation.isOneShot());

               for(int index = 0; index < numberOfFrames; ++index) {
                  Drawable frame = this.roundDrawable(animation.getFrame(index), true);
                  // Each frame is wrapped in a ClipDrawable, and 10000 is its maximum level, at
                  // which the whole frame is shown rather than clipped away.
                  frame.setLevel(10000);
                  rounded.addFrame(frame, animation.getDuration(index));
               }

               rounded.setLevel(10000);
               drawable = rounded;
            }

            seekBar.setIndeterminateDrawable(drawable);
         }

         // The progress drawable is not clipped at the top level; roundDrawable clips only the
         // layers whose id is progress or secondaryProgress.
         Drawable progress = styled.getDrawable(1);
         if (progress != null) {
            seekBar.setProgressDrawable(this.roundDrawable(progress, false));
         }

         // The styled attributes must be recycled after both reads and before returning.
         styled.recycle();
         return;
      }
      default: {
         // Without a value at index 14 of the styleable the emoji flag stays enabled; the array is
         // recycled in the finally block even if reading fails.
         TypedArray array = ((EditText)this.primary).getContext().obtainStyledAttributes(attrs, Styleables.EMOJI_EDIT_TEXT, defStyleAttr, 0);
         boolean enabled;

         try {
            enabled = array.hasValue(14) ? array.getBoolean(14, true) : enabledByDefault;
         } finally {
            array.recycle();
         }

         this.setEmojiEnabled(enabled);
      }
      }
   }

   /**
    * Empties only the primary sparse array; the secondary one keeps its entries.
    */
   public final void clearCache() {
      ((SparseIntArray)this.primary).clear();
   }

   /**
    * Builds an executor from a worker pool, the main-thread handler and an event sink; the handler
    * is passed through CommonUtils.requireValue before use.
    */
   @Override
   public final Object createExecutor() {
      WorkerPool pool = (WorkerPool)((WorkerPoolProvider)this.primary).provide();
      Handler handler = MainThread.HANDLER;
      CommonUtils.requireValue(handler);
      EventSink sink = ((EventSinkProvider)this.secondary).provide();
      return new HandlerExecutor(pool, handler, sink);
   }

   /**
    * Opens a session from the delegate factory in secondary and wraps it together with the
    * context, name and version taken from the config in primary.
    */
   @Override
   public final SessionHandle createSession() {
      SessionConfig config = (SessionConfig)this.primary;
      SessionHandle session = ((SessionFactory)this.secondary).createSession();
      CompositeHelper helper = new CompositeHelper(config, (byte)24);
      String name = config.name;
      int version = config.version;
      Context context = config.context;
      return new SessionWrapper(context, session, name, version, config, helper);
   }

   /**
    * Asks the adapter's database whether the name is taken among profiles of the same type as the
    * profile in primary.
    */
   @Override
   public final boolean checkNameExists(String name) {
      ProfileItemHolder holder = (ProfileItemHolder)this.secondary;
      return ((ProfileListAdapter)holder.adapter).database.nameExists(name, ((Profile)this.primary).type);
   }

   /**
    * Peeks (without consuming) up to 20000 bytes from the input's current position and walks pack
    * headers, comparing each adjusted SCR with targetTime. Results: -1 when the first timestamp
    * already lies past the target, 0 with an offset when a pack close to or just before the target
    * is found, -2 with the last timestamp when every pack in the window is earlier, and NO_RESULT
    * when no timestamp is read. The long sentinel compared throughout marks an unset timestamp.
    */
   @Override
   public final SeekResult seekMpegPs(ExtractorSource input, long targetTime) throws IOException {
      long position = input.position;
      // Near the end of the input the window shrinks to the bytes remaining, so reset and
      // peekFully see the same count.
      int bytesToSearch = (int)Math.min(20000L, input.length - position);
      ParsableBytes buffer = (ParsableBytes)this.secondary;
      buffer.reset(bytesToSearch);
      input.peekFully(buffer.data, 0, bytesToSearch, false);
      int lastPackEnd = -1;
      long lastScr = -9223372036854775807L;
      int packStart = -1;

      while(buffer.bytesLeft() >= 4) {
         byte[] data = buffer.data;
         // 442 is the pack header start code
         if (PsUtil.readIntAt(buffer.position, data) != 442) {
            // Advancing one byte at a time finds a pack start code at any alignment.
            buffer.skip(1);
            continue;
         }

         buffer.skip(4);
         long scr = ScrParser.readScr(buffer);
         // A pack whose SCR could not be read yields the sentinel, is not compared against the
         // target, and is only skipped.
         if (scr != -9223372036854775807L) {
            long adjusted = ((TimeAdjuster)this.primary).adjust(scr);
            if (adjusted > targetTime) {
               // Example: target 1,000,000 and the first adjusted SCR is 1,200,000; no earlier
               // pack exists, so the result reports 1,200,000 with the window's start position and
               // the caller must look earlier in the stream.
               if (lastScr == -9223372036854775807L) {
                  return new SeekResult(-1, adjusted, position);
               }

               // packStart still holds the offset stored for the previous pack, whose time was at
               // or below the target, so that pack is returned as the seek point.
               return new SeekResult(0, -9223372036854775807L, position + packStart);
            }

            // Stored before the closeness test so both return paths and later iterations refer to
            // this pack.
            packStart = buffer.position;
            // Within 100000 of the target counts as close enough: with target 1,000,000, an
            // adjusted time of 950,000 stops the scan at this pack.
            if (adjusted + 100000L > targetTime) {
               return new SeekResult(0, -9223372036854775807L, position + packStart);
            }

            lastScr = adjusted;
         }

         // Every truncated structure below jumps the position to the window limit, which ends the
         // outer loop on its next test.
         int limit = buffer.limit;
         skipPack: {
            if (buffer.bytesLeft() < 10) {
               buffer.setPosition(limit);
            } else {
               buffer.skip(9);
               // After the first nine bytes following the SCR, the low three bits of the next byte
               // give the pack stuffing length.
               int stuffingLength = buffer.readUnsignedByte() & 7;
               if (buffer.bytesLeft() < stuffingLength) {
                  buffer.setPosition(limit);
               } else {
                  buffer.skip(stuffingLength);
                  if (buffer.bytesLeft() >= 4) {
                     byte[] headerData = buffer.data;
                     // 443 is the system header start code
                     if (PsUtil.readIntAt(buffer.position, headerData) == 443) {
                        buffer.skip(4);
                        // A system header is skipped by its two-byte length; if that length runs
                        // past the window the rest of the window is abandoned.
                        int headerLength = buffer.readUnsignedShort();
                        if (buffer.bytesLeft() < headerLength) {
                           buffer.setPosition(limit);
                           break skipPack;
                        }

                        buffer.skip(headerLength);
                     }

                     // skip PES packets until the next pack header or the end code (441)
                     while(buffer.bytesLeft() >= 4) {
                        byte[] packetData = buffer.data;
                        int startCode = PsUtil.readIntAt(buffer.position, packetData);
                        // startCode >>> 8 != 1 means the first three bytes are not the 00 00 01
                        // prefix, so anything that is not a start code also ends the packet walk.
                        if (startCode == 442 || startCode == 441 || startCode >>> 8 != 1) {
                           break;
                        }

                        buffer.skip(4);
                        if (buffer.bytesLeft() < 2) {
                           buffer.setPosition(limit);
                           break;
                        }

                        int packetLength = buffer.readUnsignedShort();
                        // A packet length that points past the window is clamped to the limit so
                        // the position never passes the peeked data.
                        buffer.setPosition(Math.min(buffer.limit, buffer.position + packetLength));
                     }
                  } else {
                     buffer.setPosition(limit);
                  }
               }
            }
         }

         // Records where this pack ended, which the -2 result reports as the position after the
         // last pack.
         lastPackEnd = buffer.position;
      }

      // Every timestamp in the window was earlier than the target, so the caller learns the latest
      // one and where its pack ended.
      if (lastScr != -9223372036854775807L) {
         return new SeekResult(-2, lastScr, position + lastPackEnd);
      }

      return SeekResult.NO_RESULT;
   }

   /**
    * Resets the scratch buffer onto the shared empty array so the last peeked window is no longer
    * held.
    */
   @Override
   public final void reset() {
      byte[] empty = ByteArrays.EMPTY;
      int length = empty.length;
      ((ParsableBytes)this.secondary).resetWith(0, empty);
   }

   /**
    * Reaches the EmojiWatcher through the helper's target wrapper. Only a real change does
    * anything: a pending init callback is removed from the registry under its write lock, and
    * enabling then re-processes the current text using the registry's load state; disabling does
    * not rewrite the text.
    */
   public final void setEmojiEnabled(boolean enabled) {
      EmojiWatcher watcher = (EmojiWatcher)((DispatchWrapper)((CompositeHelper)this.secondary).target).secondary;
      if (watcher.enabled != enabled) {
         if (watcher.initCallback != null) {
            EmojiRegistry registry = EmojiRegistry.get();
            InitCallback callback = watcher.initCallback;
            registry.getClass();
            ArgChecks.requireNonNull(callback, "initCallback cannot be null");
            ReentrantReadWriteLock lock = registry.lock;
            lock.writeLock().lock();

            try {
               registry.initCallbacks.remove(callback);
            } finally {
               lock.writeLock().unlock();
            }
         }

         watcher.enabled = enabled;
         if (enabled) {
            EmojiWatcher.refreshText(watcher.editText, EmojiRegistry.get().getLoadState());
         }
      }

   }

   /**
    * Renames the profile in primary through the content provider, matching its id against "_id=?".
    * A failed update is logged and leaves everything unchanged; only when at least one row changed
    * are the in-memory name, the list and the widget refreshed.
    */
   @Override
   public final void setName(String name) {
      ProfileListAdapter adapter = (ProfileListAdapter)((ProfileItemHolder)this.secondary).adapter;
      ProfileDatabase database = adapter.database;
      String[] selectionArgs = new String[1];
      Profile profile = (Profile)this.primary;
      long id = profile.id;
      database.getClass();
      ContentValues values = new ContentValues();
      values.put("name", name);
      selectionArgs[0] = String.valueOf(id);

      int updated;
      try {
         updated = database.context.getContentResolver().update(NetworkUsageProvider.PROFILES_URI, values, "_id=?", selectionArgs);
      } catch (Exception e) {
         LogUtil.log(new StringBuilder(), ProfileDatabase.TAG, "setName: failed: ", e);
         return;
      }

      if (updated > 0) {
         profile.name = name;
         adapter.notifyDataSetChanged();
         XWidgetProvider.requestUpdate(adapter.context);
      }
   }

   /**
    * Removes this wrapper's own key from the registry; the event argument is not used.
    */
   @Override
   public final void removeListener(ReleaseEvent event) {
      ((ListenerRegistry)this.secondary).listeners.remove((ListenerKey)this.primary);
   }

   /**
    * Scans children from `from` toward `to`, excluding `to`. A child matching preferredFlags is
    * returned at once; otherwise the last child matching acceptableFlags is kept, and a zero mask
    * disables its test. Example: from 0 to 3 with no preferred match and children 1 and 2
    * acceptable returns child 2; from equal to to returns null.
    */
   public final View findNextFocusable(int from, int to, int preferredFlags, int acceptableFlags) {
      BoundFlags flags = (BoundFlags)this.secondary;
      BoundsCallback callback = (BoundsCallback)this.primary;
      int parentStart = callback.getParentStart();
      int parentEnd = callback.getParentEnd();
      int step = to > from ? 1 : -1;
      View acceptable = null;

      for(; from != to; from += step) {
         View child = callback.getChildAt(from);
         int childStart = callback.getChildStart(child);
         int childEnd = callback.getChildEnd(child);
         flags.parentStart = parentStart;
         flags.parentEnd = parentEnd;
         flags.childStart = childStart;
         flags.childEnd = childEnd;
         if (preferredFlags != 0) {
            flags.flags = preferredFlags;
            if (flags.matches()) {
               return child;
            }
         }

         if (acceptableFlags != 0) {
            flags.flags = acceptableFlags;
            if (flags.matches()) {
               acceptable = child;
            }
         }
      }

      return acceptable;
   }

   /**
    * Like every log method here, builds one LogEntry carrying a context and a single payload,
    * hands it to the sender in secondary, and logs any Throwable as a warning instead of
    * propagating it.
    */
   public final void logBillingFlow(FlowEvent event) {
      try {
         LogEntryBuilder entryBuilder = LogEntry.newBuilder();
         entryBuilder.setContext((BillingLogContext)this.primary);
         entryBuilder.copyOnWrite();
         LogEntry.setFlowEvent((LogEntry)entryBuilder.instance, event);
         LogEntry entry = (LogEntry)entryBuilder.build();
         ((BillingLogSender)this.secondary).send(entry);
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Logs a type-4 action event; result details are attached only when a response is given. A
    * non-zero timestamp is applied to a rebuilt copy of the context for this entry alone, so
    * primary keeps its timestamp.
    */
   public final void logBillingResult(ResultCode response, long timestamp) {
      try {
         MessageBuilder actionBuilder = ActionEvent.newBuilder();
         actionBuilder.copyOnWrite();
         ActionEvent.setType((ActionEvent)actionBuilder.instance, 4);
         ActionType action = ActionType.IN_APP_BILLING_RESULT_UPDATE_ACTION;
         actionBuilder.copyOnWrite();
         ActionEvent.setAction((ActionEvent)actionBuilder.instance, action);
         if (response != null) {
            MessageBuilder resultBuilder = ResultInfo.newBuilder();
            int responseCode = response.responseCode;
            resultBuilder.copyOnWrite();
            ResultInfo.setResponseCode((ResultInfo)resultBuilder.instance, responseCode);
            String debugMessage = response.debugMessage;
            resultBuilder.copyOnWrite();
            ResultInfo.setDebugMessage((ResultInfo)resultBuilder.instance, debugMessage);
            actionBuilder.copyOnWrite();
            ActionEvent.setResult((ActionEvent)actionBuilder.instance, (ResultInfo)resultBuilder.build());
         }

         LogEntryBuilder entryBuilder = LogEntry.newBuilder();
         BillingLogContext context = (BillingLogContext)this.primary;
         if (timestamp != 0L) {
            BillingLogContextBuilder contextBuilder = (BillingLogContextBuilder)context.toBuilder();
            contextBuilder.setTimestamp(timestamp);
            context = (BillingLogContext)contextBuilder.build();
         }

         entryBuilder.setContext(context);
         entryBuilder.copyOnWrite();
         LogEntry.setActionEvent((LogEntry)entryBuilder.instance, (ActionEvent)actionBuilder.build());
         LogEntry entry = (LogEntry)entryBuilder.build();
         ((BillingLogSender)this.secondary).send(entry);
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Logs a type-2 action event; defaults are applied before the type and step are set.
    */
   public final void logBillingStep(StepInfo step) {
      try {
         LogEntryBuilder entryBuilder = LogEntry.newBuilder();
         entryBuilder.setContext((BillingLogContext)this.primary);
         MessageBuilder actionBuilder = ActionEvent.newBuilder();
         actionBuilder.copyOnWrite();
         ActionEvent.applyDefaults((ActionEvent)actionBuilder.instance);
         actionBuilder.copyOnWrite();
         ActionEvent.setType((ActionEvent)actionBuilder.instance, 2);
         actionBuilder.copyOnWrite();
         ActionEvent.setStep((ActionEvent)actionBuilder.instance, step);
         entryBuilder.copyOnWrite();
         LogEntry.setActionEvent((LogEntry)entryBuilder.instance, (ActionEvent)actionBuilder.build());
         LogEntry entry = (LogEntry)entryBuilder.build();
         ((BillingLogSender)this.secondary).send(entry);
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Logs the event with the current base context from primary.
    */
   public final void logEvent(LoggedEvent event) {
      try {
         this.writeLogEntry(event, (BillingLogContext)this.primary);
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Uses the caller's context instead of primary; a null event logs nothing.
    */
   public final void logInAppEvent(InAppEvent event, BillingLogContext context) {
      if (event == null) {
         return;
      }

      try {
         LogEntryBuilder entryBuilder = LogEntry.newBuilder();
         entryBuilder.setContext(context);
         entryBuilder.copyOnWrite();
         LogEntry.setInAppEvent((LogEntry)entryBuilder.instance, event);
         ((BillingLogSender)this.secondary).send((LogEntry)entryBuilder.build());
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   public final void logPurchaseHistory(PurchaseHistoryEvent event) {
      try {
         BillingLogSender sender = (BillingLogSender)this.secondary;
         LogEntryBuilder entryBuilder = LogEntry.newBuilder();
         entryBuilder.setContext((BillingLogContext)this.primary);
         entryBuilder.copyOnWrite();
         LogEntry.setPurchaseHistory((LogEntry)entryBuilder.instance, event);
         sender.send((LogEntry)entryBuilder.build());
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * The code is written into primary itself, so every later entry from this instance carries it,
    * while the timestamp only affects this entry's context.
    */
   public final void logPurchaseTiming(LoggedEvent event, int code, long timestamp) {
      try {
         MessageBuilder builder = (BillingLogContextBuilder)((BillingLogContext)this.primary).toBuilder();
         builder.copyOnWrite();
         BillingLogContext.setCode((BillingLogContext)builder.instance, code);
         BillingLogContext context = (BillingLogContext)builder.build();
         this.primary = context;
         if (timestamp != 0L) {
            BillingLogContextBuilder contextBuilder = (BillingLogContextBuilder)context.toBuilder();
            contextBuilder.setTimestamp(timestamp);
            context = (BillingLogContext)contextBuilder.build();
         }

         this.writeLogEntry(event, context);
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Logs a rebuilt event whose details carry the given flag, with the timestamp override applied
    * only to this entry's context.
    */
   public final void logPurchaseWithFlag(LoggedEvent event, long timestamp, boolean flag) {
      try {
         MessageBuilder eventBuilder = (LoggedEventBuilder)event.toBuilder();
         MessageBuilder detailsBuilder = (EventDetailsBuilder)event.getDetails().toBuilder();
         detailsBuilder.copyOnWrite();
         EventDetails.setFlag((EventDetails)detailsBuilder.instance, flag);
         eventBuilder.copyOnWrite();
         LoggedEvent.setDetails((LoggedEvent)eventBuilder.instance, (EventDetails)detailsBuilder.build());
         LoggedEvent updated = (LoggedEvent)eventBuilder.build();
         BillingLogContext context = (BillingLogContext)this.primary;
         if (timestamp != 0L) {
            BillingLogContextBuilder contextBuilder = (BillingLogContextBuilder)context.toBuilder();
            contextBuilder.setTimestamp(timestamp);
            context = (BillingLogContext)contextBuilder.build();
         }

         this.writeLogEntry(updated, context);
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Combines both previous variants: the code is stored into primary for later entries, and the
    * flag and timestamp apply to this entry only.
    */
   public final void logPurchaseWithFlags(LoggedEvent event, int code, long timestamp, boolean flag) {
      try {
         MessageBuilder builder = (BillingLogContextBuilder)((BillingLogContext)this.primary).toBuilder();
         builder.copyOnWrite();
         BillingLogContext.setCode((BillingLogContext)builder.instance, code);
         this.primary = (BillingLogContext)builder.build();
         MessageBuilder eventBuilder = (LoggedEventBuilder)event.toBuilder();
         MessageBuilder detailsBuilder = (EventDetailsBuilder)event.getDetails().toBuilder();
         detailsBuilder.copyOnWrite();
         EventDetails.setFlag((EventDetails)detailsBuilder.instance, flag);
         eventBuilder.copyOnWrite();
         LoggedEvent.setDetails((LoggedEvent)eventBuilder.instance, (EventDetails)detailsBuilder.build());
         LoggedEvent updated = (LoggedEvent)eventBuilder.build();
         BillingLogContext context = (BillingLogContext)this.primary;
         if (timestamp != 0L) {
            BillingLogContextBuilder contextBuilder = (BillingLogContextBuilder)context.toBuilder();
            contextBuilder.setTimestamp(timestamp);
            context = (BillingLogContext)contextBuilder.build();
         }

         this.writeLogEntry(updated, context);
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * A null event logs nothing; otherwise the event is sent with the base context from primary.
    */
   public final void logSubscriptionEvent(SubscriptionEvent event) {
      if (event == null) {
         return;
      }

      try {
         LogEntryBuilder entryBuilder = LogEntry.newBuilder();
         entryBuilder.setContext((BillingLogContext)this.primary);
         entryBuilder.copyOnWrite();
         LogEntry.setSubscriptionEvent((LogEntry)entryBuilder.instance, event);
         ((BillingLogSender)this.secondary).send((LogEntry)entryBuilder.build());
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }

   /**
    * Runs when the stored schema version differs from the expected one. It first searches for a
    * chain of registered migrations; if one exists it drops FTS sync triggers, runs the chain,
    * validates the schema and rewrites the master table. Without a chain it either throws or, when
    * the config allows it, drops all tables and recreates them.
    */
   public final void migrate(SqlDatabase db, int from, int to) {
      CompositeHelper helper = (CompositeHelper)this.secondary;
      DatabaseConfig config = (DatabaseConfig)this.primary;
      int required = 1;
      int index = 0;
      if (config != null) {
         MigrationContainer container = config.migrations;
         List path;
         findPath: {
            // Equal versions need no steps, so the empty list still leads through trigger cleanup,
            // validation and the master table write.
            if (from != to) {
               int upgrade;
               if (to > from) {
                  upgrade = 1;
               } else {
                  upgrade = 0;
               }

               ArrayList steps = new ArrayList<>();
               int current = from;

               while(upgrade != 0 ? current < to : current > to) {
                  TreeMap targets = (TreeMap)((HashMap)container.migrationsByVersion).get(current);
                  if (targets != null) {
                     // Upgrades scan target versions from highest to lowest and downgrades from
                     // lowest to highest, so each step jumps as far toward `to` as possible.
                     // Example: from 1 to 4 with migrations 1→2, 1→3 and 3→4 chooses 1→3, then
                     // 3→4.
                     Iterator iterator = (upgrade != 0 ? targets.descendingKeySet() : targets.keySet()).iterator();
                     int found;
                     while(true) {
                        if (!iterator.hasNext()) {
                           found = 0;
                           break;
                        }

                        Integer key = (Integer)iterator.next();
                        int version = key;
                        if (upgrade != 0 ? version <= to && version > current : version >= to && version < current) {
                           steps.add(targets.get(key));
                           found = 1;
                           current = version;
                           break;
                        }
                     }

                     if (found != 0) {
                        continue;
                     }
                  }

                  // A version with no usable step means no complete path; path becomes null and
                  // control falls to the destructive fallback below.
                  path = null;
                  break findPath;
               }

               path = steps;
            } else {
               path = Collections.EMPTY_LIST;
            }
         }

         if (path != null) {
            ArrayList triggers = new ArrayList<>();
            Cursor cursor = db.query("SELECT name FROM sqlite_master WHERE type = 'trigger'");

            try {
               while(cursor.moveToNext()) {
                  triggers.add(cursor.getString(0));
               }
            } finally {
               cursor.close();
            }

            int size = triggers.size();

            while(index < size) {
               Object item = triggers.get(index);
               ++index;
               String trigger = (String)item;
               // Triggers with this prefix are dropped before migrations run, so they do not act
               // on rows changed during migration.
               if (trigger.startsWith("room_fts_content_sync_")) {
                  db.execSQL("DROP TRIGGER IF EXISTS ".concat(trigger));
               }
            }

            for(SchemaMigration migration : (List<SchemaMigration>)path) {
               migration.migrate(db);
            }

            // The schema must match after the steps; on a mismatch Errors.failWithValue reports
            // the expected schema and the master table is not written.
            SchemaCheckResult check = CompositeHelper.validateSchema(db);
            if (check.isValid) {
               this.createMasterTable(db);
               return;
            }

            Errors.failWithValue(check.expected, "Migration didn't properly handle: ");
            return;
         }
      }

      DatabaseConfig currentConfig = (DatabaseConfig)this.primary;
      // Throws unless a config exists and either this is a downgrade with destructive downgrades
      // allowed or migration is not required.
      if (currentConfig == null || (from > to && currentConfig.allowDestructiveOnDowngrade || !currentConfig.requireMigration ? 0 : required) != 0) {
         throw new IllegalStateException("A migration from " + from + " to " + to + " was required but not found. Please provide the necessary Migration path via RoomDatabase.Builder.addMigration(Migration ...) or allow for destructive migrations via one of the RoomDatabase.Builder.fallbackToDestructiveMigration* methods.");
      }

      // The destructive fallback drops every work table before recreating them all with
      // CompositeHelper.createAllTables.
      db.execSQL("DROP TABLE IF EXISTS `Dependency`");
      db.execSQL("DROP TABLE IF EXISTS `WorkSpec`");
      db.execSQL("DROP TABLE IF EXISTS `WorkTag`");
      db.execSQL("DROP TABLE IF EXISTS `SystemIdInfo`");
      db.execSQL("DROP TABLE IF EXISTS `WorkName`");
      db.execSQL("DROP TABLE IF EXISTS `WorkProgress`");
      db.execSQL("DROP TABLE IF EXISTS `Preference`");
      RoomDatabaseBase database = (WorkDatabase_Impl)helper.target;
      ArrayList callbacks = database.callbacks;
      if (callbacks != null) {
         int size = callbacks.size();

         for(; index < size; ++index) {
            ((DatabaseCallback)database.callbacks.get(index)).getClass();
         }
      }

      CompositeHelper.createAllTables(db);
   }

   /**
    * Ignores the returned data; it clears the app's lock-pending flag, lets the main activity
    * finish returning from its child, then opens the data usage screen for the app in primary,
    * passing its uid and name, but only while the activity is still usable.
    */
   @Override
   public final void onActivityResult(Object data) {
      ResultData result = (ResultData)data;
      AppEntry entry = (AppEntry)this.primary;
      AppLog.debug("onActivityResult: data usage");
      AppListAdapter adapter = ((ResultLauncherHolder)this.secondary).adapter;
      Application application = adapter.mainActivity.getApplication();
      // Clears the app's lockPending flag when the application is BaseApplication. Other application types
      // leave it alone.
      if (application instanceof BaseApplication) {
         ((BaseApplication)application).lockPending = false;
      } else {
         String tag = BaseApplication.TAG;
      }

      MainActivity mainActivity = adapter.mainActivity;
      mainActivity.onReturnFromChild();
      if (ContextUtils.isUsable(mainActivity.activity)) {
         Intent intent = new Intent(mainActivity.activity, DataUsageActivity.class);
         intent.putExtra("uid", entry.uid);
         intent.putExtra("name", entry.getName());
         mainActivity.startActivity(intent);
      }

   }

   /**
    * Completes the pending result with the connected service; a DeadObjectException while fetching
    * it fails the result instead.
    */
   @Override
   public final void onConnected() {
      try {
         ((SettableResult)this.primary).set((RemoteService)((RemoteClient)((ClientHolder)this.secondary).client).getService());
      } catch (DeadObjectException e) {
         ((SettableResult)this.primary).setException(e);
      }
   }

   @Override
   public final void onConnectionSuspended(int cause) {
      // 23 is the length of "onConnectionSuspended: ", so the builder is sized for the prefix plus
      // the digits of the cause.
      StringBuilder builder = new StringBuilder(String.valueOf(cause).length() + 23);
      builder.append("onConnectionSuspended: ");
      builder.append(cause);
      RuntimeException exception = new RuntimeException(builder.toString());
      ((SettableResult)this.primary).setException(exception);
   }

   /**
    * Schedules the task's follow-up runnable on the background executor before forwarding the
    * error to the delegate.
    */
   @Override
   public final void onError(Throwable error) {
      PendingTask task = (PendingTask)this.secondary;
      AppExecutors.BACKGROUND.execute(new TaskRunnable(task, (byte)7));
      ((ResultDelegate)this.primary).onError(error);
   }

   @Override
   public final void onLoadFailed(LoadError error) {
      String url = (String)this.primary;
      String errorText = error.toString();
      int urlLength = String.valueOf(url).length();
      int errorLength = String.valueOf(errorText).length();
      // 21 covers "Failed to load URL: " (20 characters) plus the newline.
      StringBuilder builder = new StringBuilder(urlLength + 21 + errorLength);
      builder.append("Failed to load URL: ");
      builder.append(url);
      builder.append("\n");
      builder.append(errorText);
      AdLog.error(builder.toString());
      ((UrlResultCallback)this.secondary).deliver((String)null);
   }

   /**
    * Same order as onError: the follow-up runnable is scheduled first, then the result goes to the
    * delegate.
    */
   @Override
   public final void onResult(Object value) {
      PendingTask task = (PendingTask)this.secondary;
      TaskResult result = (TaskResult)value;
      AppExecutors.BACKGROUND.execute(new TaskRunnable(task, (byte)7));
      ((ResultDelegate)this.primary).onResult(result);
   }

   /**
    * Status 0 means success and posts the typeface through the executor; any other status posts a
    * failure runnable carrying that status.
    */
   public final void onTypefaceRetrieved(TypefaceResult result) {
      CallbackExecutor executor = (CallbackExecutor)this.secondary;
      CompositeHelper helper = (CompositeHelper)this.primary;
      int status = result.status;
      if (status == 0) {
         Typeface typeface = result.typeface;
         executor.execute(new TypefaceRunnable(helper, typeface, (byte)3));
      } else {
         executor.execute(new FailureRunnable(helper, status));
      }

   }

   @Override
   public final void onWebViewLoaded(String description, int errorCode, String failingUrl, boolean success) {
      byte kind = this.kind;
      switch(kind) {
      // Kind 27 only tells the validator bridge that its HTML loaded, echoing the id from the
      // stored parameters; the load arguments are ignored.
      case 27: {
         ValidatorBridge bridge = (ValidatorBridge)this.primary;
         Map params = (Map)this.secondary;
         HashMap message = new HashMap<>();
         message.put("messageType", "validatorHtmlLoaded");
         message.put("id", (String)params.get("id"));
         bridge.channel.sendMessage(message);
         return;
      }
      default: {
         SettableResult result = (SettableResult)this.secondary;
         if (success) {
            BooleanFlag flag = Flags.WEBVIEW_LOAD_TRACKING;
            // The load-end trace event is recorded only while this flag is on; the result is
            // completed with null on success either way.
            if ((Boolean)FlagRegistry.INSTANCE.values.getValue(flag)) {
               TraceContext trace = (TraceContext)this.primary;
               TraceUtil.recordEvent(TraceRegistry.DEFAULT, trace, "rendering-webview-load-html-end");
            }

            result.set((Object)null);
         } else {
            int capacity = String.valueOf(errorCode).length() + 55 + String.valueOf(description).length() + 15 + String.valueOf(failingUrl).length();
            StringBuilder builder = new StringBuilder(capacity);
            builder.append("Ad Web View failed to load. Error code: ");
            builder.append(errorCode);
            builder.append(", Description: ");
            builder.append(description);
            String text = builder.append(", Failing URL: ").append(failingUrl).toString();
            // A failed load fails the pending result with an exception whose message combines the
            // error code, description and failing URL.
            result.setException(new Exception(text));
         }
      }
      }
   }

   /**
    * A null connection stays null, and one that is already an EmojiInputConnection is returned as
    * is rather than wrapped twice; the edit text is taken from the helper's target wrapper.
    */
   public final EmojiInputConnection wrapInputConnection(InputConnection connection, EditorInfo info) {
      CompositeHelper helper = (CompositeHelper)this.secondary;
      InputConnection wrapped;
      if (connection == null) {
         wrapped = null;
      } else {
         DispatchWrapper owner = (DispatchWrapper)helper.target;
         wrapped = !(connection instanceof EmojiInputConnection) ? new EmojiInputConnection(info, connection, (EditText)owner.primary) : connection;
      }

      return (EmojiInputConnection)wrapped;
   }

   /**
    * Number listeners and already-wrapped listeners pass through, null stays null, and every other
    * listener is wrapped once.
    */
   public final KeyListener wrapKeyListener(KeyListener listener) {
      if (listener instanceof NumberKeyListener) {
         return listener;
      } else if (listener instanceof KeyListenerWrapper) {
         return listener;
      } else if (listener == null) {
         return null;
      } else if (listener instanceof NumberKeyListener) {
         return listener;
      } else {
         KeyListenerWrapper wrapper = new KeyListenerWrapper(listener);
         return wrapper;
      }
   }

   /**
    * INSERT OR REPLACE with a fixed id keeps a single row holding the schema identity hash,
    * overwriting any earlier value.
    */
   public final void createMasterTable(SqlDatabase db) {
      db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
      db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'c103703e120ae8cc73c9248622f3cd1e')");
   }

   /**
    * Attaches the data context if needed, then accepts restore data only before the owner's
    * lifecycle reaches STARTED and only once; the nested bundle under the registry key is kept, or
    * null when absent, and a second call fails through Errors.fail.
    */
   public final void performRestore(Bundle savedState) {
      AppDataContext dataContext = (AppDataContext)this.primary;
      StateOwner owner = (SavedStateOwner)dataContext.owner;
      if (!dataContext.attached) {
         dataContext.attach();
      }

      if (owner.getLifecycle().state.compareTo(LifecycleState.STARTED) < 0) {
         if (!dataContext.restored) {
            dataContext.restoredState = savedState != null && savedState.containsKey("androidx.lifecycle.BundlableSavedStateRegistry.key") ? CommonUtils.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", savedState) : null;
            dataContext.restored = true;
            return;
         }

         Errors.fail("SavedStateRegistry was already restored.");
         return;
      }

      Errors.failWithState(owner.getLifecycle().state, "performRestore cannot be called when owner is ");
   }

   /**
    * With no handler, which is the case when no listener was given at construction, the event is
    * dropped.
    */
   public final void postEvent(Callback event) {
      Handler handler = (Handler)this.primary;
      if (handler != null) {
         handler.post(new DispatchRunnable(this, event, (byte)17));
      }
   }

   /**
    * Lazily loads the shared query info generator under the class lock, then builds request data
    * and asks the generator for banner query info. A null generator or a RemoteException reports
    * failure through the callback rather than throwing.
    */
   public final void requestBannerAd(QueryInfoCallback callback) {
      long currentTimeMillis = System.currentTimeMillis();
      Context context = (Context)this.primary;
      QueryInfoGenerator generator;
      synchronized(DispatchWrapper.class) {
         generator = DispatchWrapper.queryInfoGenerator;
         if (generator == null) {
            ClientFactory factory = ClientRegistry.INSTANCE.factory;
            AdapterCreator creator = new AdapterCreator();
            factory.getClass();
            generator = (QueryInfoGenerator)new GeneratorLoader(factory, context, creator).load(context, false);
            DispatchWrapper.queryInfoGenerator = generator;
         }
      }

      if (generator == null) {
         callback.onFailure("Internal Error, query info generator is null.");
         return;
      }

      ContextHandle contextHandle = new ContextHandle(context);
      AdRequestParams params = (AdRequestParams)this.secondary;
      AdRequestData requestData;
      // Without caller parameters a default request is built here, stamped with the current time.
      if (params == null) {
         Bundle extras = new Bundle();
         ArrayList keywords = new ArrayList<>();
         Bundle networkExtras = new Bundle();
         Bundle customTargeting = new Bundle();
         ArrayList categoryExclusions = new ArrayList<>();
         ArrayList neighboringUrls = new ArrayList<>();
         requestData = new AdRequestData(8, -1L, extras, -1, keywords, false, -1, false, null, null, null, null, networkExtras, customTargeting, categoryExclusions, null, null, false, null, -1, null, neighboringUrls, 60000, null, 0, currentTimeMillis, 0L, -1);
      } else {
         // Caller parameters are stamped with the request time in place before conversion, so the
         // passed object keeps that change.
         params.requestTimeMillis = currentTimeMillis;
         requestData = RequestUtil.buildRequestData(context, params);
      }

      QueryInfoRequest request = new QueryInfoRequest(null, "BANNER", null, requestData);

      try {
         generator.generateQueryInfo(contextHandle, request, new QueryInfoCallbackAdapter(this, callback));
      } catch (RemoteException e) {
         callback.onFailure("Internal Error.");
      }
   }

   /**
    * Starts from restored state that has not been consumed, then adds each provider's bundle under
    * its key, replacing any restored bundle with the same key. Providers are read under the
    * context's lock in insertion order, and nothing is written to outBundle when the result is
    * empty.
    */
   public final void saveState(Bundle outBundle) {
      AppDataContext dataContext = (AppDataContext)this.primary;
      Bundle state = BundleFactory.bundleOf(Arrays.copyOf(new KeyValue[0], 0));
      Bundle restored = (Bundle)dataContext.restoredState;
      if (restored != null) {
         state.putAll(restored);
      }

      synchronized((RequestUtil)dataContext.lock) {
         for(Map.Entry entry : (Set<Map.Entry>)((LinkedHashMap)dataContext.providers).entrySet()) {
            String key = (String)entry.getKey();
            Bundle providerState = ((StateProvider)entry.getValue()).saveState();
            key.getClass();
            state.putBundle(key, providerState);
         }
      }

      if (!state.isEmpty()) {
         outBundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", state);
      }
   }

   /**
    * Rebuilds layered drawables layer by layer, turns bitmap drawables into rounded shape
    * drawables, and returns every other drawable unchanged.
    */
   public final Drawable roundDrawable(Drawable drawable, boolean clip) {
      if (drawable instanceof LayerDrawable) {
         LayerDrawable layers = (LayerDrawable)drawable;
         int numberOfLayers = layers.getNumberOfLayers();
         Drawable[] drawables = new Drawable[numberOfLayers];
         int index = 0;

         for(int layer = 0; layer < numberOfLayers; ++layer) {
            int id = layers.getId(layer);
            // Only layers with the progress or secondaryProgress id are clipped, so a background
            // layer keeps its full width.
            drawables[layer] = this.roundDrawable(layers.getDrawable(layer), id == android.R.id.progress || id == android.R.id.secondaryProgress);
         }

         LayerDrawable result = new LayerDrawable(drawables);

         // The new LayerDrawable loses the source's per-layer settings, so id, gravity, size and
         // all insets are copied back for each layer.
         for(; index < numberOfLayers; ++index) {
            result.setId(index, layers.getId(index));
            result.setLayerGravity(index, layers.getLayerGravity(index));
            result.setLayerWidth(index, layers.getLayerWidth(index));
            result.setLayerHeight(index, layers.getLayerHeight(index));
            result.setLayerInsetLeft(index, layers.getLayerInsetLeft(index));
            result.setLayerInsetRight(index, layers.getLayerInsetRight(index));
            result.setLayerInsetTop(index, layers.getLayerInsetTop(index));
            result.setLayerInsetBottom(index, layers.getLayerInsetBottom(index));
            result.setLayerInsetStart(index, layers.getLayerInsetStart(index));
            result.setLayerInsetEnd(index, layers.getLayerInsetEnd(index));
         }

         return result;
      }

      if (drawable instanceof BitmapDrawable) {
         BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
         Bitmap bitmap = bitmapDrawable.getBitmap();
         // Keeps the first bitmap seen in secondary; later bitmaps do not replace it.
         if ((Bitmap)this.secondary == null) {
            this.secondary = bitmap;
         }

         // Every corner gets an x and y radius of 5, giving eight values as RoundRectShape
         // expects.
         float[] radii = new float[]{5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F, 5.0F};
         RoundRectShape shape = new RoundRectShape(radii, null, null);
         ShapeDrawable shapeDrawable = new ShapeDrawable(shape);
         Shader.TileMode repeat = Shader.TileMode.REPEAT;
         Shader.TileMode clamp = Shader.TileMode.CLAMP;
         // The bitmap repeats horizontally and is clamped vertically, so a narrow bitmap tiles
         // across the bar's width.
         BitmapShader shader = new BitmapShader(bitmap, repeat, clamp);
         shapeDrawable.getPaint().setShader(shader);
         shapeDrawable.getPaint().setColorFilter(bitmapDrawable.getPaint().getColorFilter());
         if (clip) {
            // Gravity 3 is Gravity.LEFT and 1 is ClipDrawable.HORIZONTAL, so the drawable is
            // revealed from the left edge as its level rises.
            return new ClipDrawable(shapeDrawable, 3, 1);
         }

         return shapeDrawable;
      }

      return drawable;
   }

   @Override
   public final String toString() {
      byte kind = this.kind;
      switch(kind) {
      // Prints the owner's simple class name followed by the collected entries, for example
      // "Holder{a=1, b=2}"; other kinds use the default Object string.
      case 7:
         StringBuilder builder = new StringBuilder(100);
         builder.append(this.secondary.getClass().getSimpleName());
         builder.append('{');
         ArrayList params = (ArrayList)this.primary;
         int size = params.size();

         for(int index = 0; index < size; ++index) {
            builder.append((String)params.get(index));
            if (index < size - 1) {
               builder.append(", ");
            }
         }

         builder.append('}');
         return builder.toString();
      default:
         return super.toString();
      }
   }

   /**
    * Shared by the logged-event variants: a null event is skipped, and failures are logged as
    * warnings rather than thrown.
    */
   public final void writeLogEntry(LoggedEvent event, BillingLogContext context) {
      if (event == null) {
         return;
      }

      try {
         LogEntryBuilder entryBuilder = LogEntry.newBuilder();
         entryBuilder.setContext(context);
         entryBuilder.copyOnWrite();
         LogEntry.setLoggedEvent((LogEntry)entryBuilder.instance, event);
         LogEntry entry = (LogEntry)entryBuilder.build();
         ((BillingLogSender)this.secondary).send(entry);
      } catch (Throwable e) {
         LogHelper.warn("BillingLogger", "Unable to log.", e);
      }
   }
}
