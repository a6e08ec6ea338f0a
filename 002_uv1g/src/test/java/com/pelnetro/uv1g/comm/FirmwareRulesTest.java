/*
 * Runs the micro, DSP, FPGA and blank uploaders against in-process Base and Belt engines through
 * EngineHandler, sometimes with FirmwareFiles subclasses that spoil one frame or the CRC. The
 * listener turns upload completion and errors into the completed and succeeded futures. Log lines
 * arrive through the Protocol dialogger, and the handler keeps request payloads. Each test builds
 * its own engine and judges the upload by the futures, the kept records, the log and the engine's
 * version fields and faults.
 */
package com.pelnetro.uv1g.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

import uv1gstub.BaseEngine;
import uv1gstub.BeltEngine;
import uv1gstub.DeviceEngine;

/** The firmware uploaders and FirmwareFiles against the device stand-in: records, frames, CRC, blank records. */
class FirmwareRulesTest {

  /**
   * Copy-on-write lists let the test thread search the log and read records while the handler's
   * callers may still be adding to them.
   */
  private final List<String> log = new CopyOnWriteArrayList<>();
  private final List<byte[]> records = new CopyOnWriteArrayList<>();
  /**
   * completed holds the uploaded type on success or the upload error as an exceptional completion;
   * succeeded holds the restart flag passed on completion.
   */
  private final CompletableFuture<Byte> completed = new CompletableFuture<>();
  private final CompletableFuture<Boolean> succeeded = new CompletableFuture<>();
  private final FirmwareListener listener = new FirmwareListener() {
    public void handleHardwareVersion(String value) { }
    public void handleCompositeFirmwareVersion(String value) { }
    public void handleBaselineCompositeVersion(String value) { }
    public void handleMicroCtrlFirmwareVersion(String value) { }
    public void handleFpgaFirmwareVersion(String value) { }
    public void handleDspFirmwareVersion(byte type, byte index, String value) { }
    public void expectReboot() { }
    public void handleUploadError(byte type, Throwable e) { completed.completeExceptionally(e); }
    public void handleUploadComplete(byte type, boolean restart) { succeeded.complete(restart); completed.complete(type); }
  };

  @AfterEach
  void stopLogging() {
    // Removes the dialogger that handler installed, so later tests do not keep logging into this
    // instance's list.
    Protocol.setDialogger(null);
  }

  /** A handler wired straight to the device engine; it keeps the payloads of the 30 requests. */
  private DeviceHandler handler(DeviceEngine engine) {
    Protocol.setDialogger(log::add);
    return new EngineHandler(engine, request -> {
      // Returning true for every request means nothing is dropped; the predicate is used only to
      // record id-30 payloads.
      if (request.getId() == 30) records.add(request.getMessage());
      return true;
    });
  }

  private static FirmwareEntry[] entries(FirmwareFiles files, String type, String version) throws IOException {
    files.checkFirmwareEntries();
    return files.getFirmwareEntries(type, version);
  }

  private void waitForLog(String text) {
    // Polls up to 60 times at 50 ms, about three seconds, then asserts with the whole log in the
    // failure message.
    for (int i = 0; i < 60 && log.stream().noneMatch(l -> l.contains(text)); i++) sleep(50);
    assertTrue(log.stream().anyMatch(l -> l.contains(text)), text + " not in " + log);
  }

  private static void sleep(long millis) {
    try {
      Thread.sleep(millis);
    } catch (InterruptedException e) {
      // Restores the interrupt flag so the interruption is not lost by the swallowed exception.
      Thread.currentThread().interrupt();
    }
  }

  @Test
  void microImageEndingOn256BytesGetsItsPaddingRecordRightAfterTheData() throws Exception {
    BaseEngine engine = new BaseEngine("SB00301");
    // Micro records go to the bootloader, so app is switched off before the upload starts.
    engine.fw.app = false;
    engine.fw.bootState = 2;
    FirmwareFiles files = new FirmwareFiles();
    new MicroUploader(handler(engine), files, entries(files, "BASE1G", "V2.0")[0], listener).startFirmwareTransfer();
    assertEquals((byte) 5, completed.get(5, TimeUnit.SECONDS));
    assertEquals(19, records.size()); // address record, 16 data records ending at 0x00FF, padding, end of file
    // Index 0 is the address record and indices 1 to 16 the data records, so index 17 is the
    // padding record and index 18 the end-of-file record.
    assertArrayEquals(new byte[] {17, 0, 0, 0, 1, 0x01, 0x00, 0, 0, (byte) 0xFE}, records.get(17));
    assertArrayEquals(new byte[] {18, 0, 0, 0, 0, 0, 0, 1, (byte) 0xFF}, records.get(18));
    assertEquals("2.106.4", engine.micro);
    assertTrue(engine.fw.rebooting && engine.faults.isEmpty(), engine.faults.toString());
  }

  @Test
  void microRecordWithABadChecksumIsSentAgainAndNotPassed() throws Exception {
    BeltEngine engine = new BeltEngine("SP00301", "P");
    engine.micro = "1.100.0";
    engine.fw.app = false;
    engine.fw.bootState = 2;
    FirmwareFiles files = new FirmwareFiles() {
      @Override
      public byte[] getNextMicroFrame(int recno) throws IOException {
        byte[] frame = super.getNextMicroFrame(recno);
        // Only record 1 has its last byte bumped, so record 0 passes and record 1 fails the
        // device's check.
        if (recno == 1) frame[frame.length - 1]++;
        return frame;
      }
    };
    new MicroUploader(handler(engine), files, entries(files, "BELT1G", "V1.0")[0], listener).startFirmwareTransfer();
    // Waits up to about three seconds for the third payload, the resent record 1.
    for (int i = 0; i < 60 && records.size() < 3; i++) sleep(50);
    assertEquals(3, records.size()); // records 0 and 1, then 1 again a second later
    assertArrayEquals(records.get(1), records.get(2));
    waitForLog("bad checksum");
    // The upload must stay unfinished and the micro version must keep the value set above.
    assertFalse(completed.isDone());
    assertEquals("1.100.0", engine.micro);
  }

  @Test
  void imageFrameOutOfOrderIsNotTakenSoTheUploaderDoesNotGoOn() throws Exception {
    BeltEngine engine = new BeltEngine("SP00302", "P");
    FirmwareFiles files = new FirmwareFiles() {
      @Override
      public byte[] getNextDspFrame(int recno) throws IOException {
        byte[] frame = super.getNextDspFrame(recno);
        // Byte 2 carries the frame number here, so frame 1 now claims to be frame 2 and breaks the
        // sequence after frame 0.
        if (recno == 1) frame[2] = 2; // numbered as the frame after it
        return frame;
      }
    };
    engine.dsp[1] = "1.100.0";
    new DspUploader(handler(engine), files, entries(files, "BELT1G", "V1.0")[3], (byte) 1, (byte) 3, listener).startImageTransfer();
    waitForLog("wrong index received=0 current=1");
    // The extra 200 ms gives the uploader time to go on if it were going to, before asserting that
    // it did not.
    sleep(200);
    assertFalse(completed.isDone());
    assertEquals("1.100.0", engine.dsp[1]);
  }

  @Test
  void fpgaImageIsNotSentWhenTheDeviceSaysItIsNotReady() throws Exception {
    BaseEngine engine = new BaseEngine("SB00303");
    engine.fw.app = false; // the bootloader takes no images
    FirmwareFiles files = new FirmwareFiles();
    new FpgaUploader(handler(engine), files, entries(files, "BASE1G", "V2.0")[1], listener).startImageTransfer();
    waitForLog("not ready to download!");
    // The not-ready answer surfaces as an upload error, so completed fails, and the log must show
    // no failed frame transfer.
    assertThrows(ExecutionException.class, () -> completed.get(5, TimeUnit.SECONDS));
    assertTrue(log.stream().noneMatch(l -> l.contains("FPGA frame transfer unsuccessful")), log.toString());
  }

  @Test
  void imageWhoseCrcDoesNotMatchIsRefusedAndReportedFailed() throws Exception {
    BaseEngine engine = new BaseEngine("SB00302");
    FirmwareFiles files = new FirmwareFiles() {
      @Override
      public long getCRC() {
        // Every CRC the uploader takes from these files is off in its lowest bit.
        return super.getCRC() ^ 1;
      }
    };
    new FpgaUploader(handler(engine), files, entries(files, "BASE1G", "V2.0")[1], listener).startImageTransfer();
    // The upload completes with restart false, and the engine keeps its previous FPGA version.
    assertFalse(succeeded.get(5, TimeUnit.SECONDS));
    assertTrue(log.stream().anyMatch(l -> l.contains("ccctis not zero")), log.toString());
    assertEquals("031518,06", engine.fpga);
  }

  @Test
  void blankRecordsAreS2RecordsOfThirtyTwoFFsThatTheDeviceTakes() throws Exception {
    char[] ffs = new char[64];
    Arrays.fill(ffs, 'F');
    assertEquals("S2240000A0" + new String(ffs) + "5B", new FirmwareFiles().generateAllBlankLine(5));
    BeltEngine engine = new BeltEngine("SP00303", "P");
    new BlankUploader(handler(engine), new FirmwareFiles(), (byte) 1, (byte) 2, listener).startImageTransfer();
    assertEquals((byte) -1, completed.get(20, TimeUnit.SECONDS));
    // The first byte argument, 1, is the DSP slot whose version the engine then reports as all
    // zeros.
    assertEquals("0.000.0", engine.dsp[1]);
    assertTrue(log.stream().noneMatch(l -> l.contains("Blank frame transfer unsuccessful")), log.toString());
  }
}
