/*
 * Exercises UsbDeviceHandler on virtual devices plugged in through StubUsbServices, and
 * DeviceFactory on an EngineHandler. The tests check which listener each frame reaches, which ids
 * the device sees acked, how an unplug is reported and how a lost answer is retried. open wires
 * the handler's two listeners into the responses and statuses queues, which tests drain with a
 * three-second poll, and each test unplugs every device afterwards.
 */
package com.pelnetro.uv1g.comm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelnetro.uv1g.model.BaseStation;
import com.pelnetro.uv1g.model.BeltPack;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import uv1gstub.BaseEngine;
import uv1gstub.usb.StubUsbServices;
import uv1gstub.usb.VirtualUsbDevice;

/** The link rules the device jobs rest on: UsbDeviceHandler and DeviceFactory against the device stand-in. */
class UsbLinkTest {

  /** What the handler passes on: acked ids (Byte), responses and statuses (Response), offline ("offline"). */
  private final BlockingQueue<Object> responses = new LinkedBlockingQueue<>();
  /**
   * Status frames and the offline signal are kept apart from responses, so a test can prove each
   * kind reaches only its own listener.
   */
  private final BlockingQueue<Object> statuses = new LinkedBlockingQueue<>();

  @BeforeAll
  static void slowStatuses() {
    System.setProperty("uv1gstub.statusMillis", "60000"); // only the statuses a test asks for
  }

  @AfterEach
  void unplug() {
    // Unplugging every virtual device keeps one test's device from answering in the next.
    StubUsbServices.unplugAll();
  }

  private UsbDeviceHandler open(VirtualUsbDevice device) throws Exception {
    UsbDeviceHandler handler = new UsbDeviceHandler(device.device);
    handler.setResponseListener(new ResponseListener() {
      public void handleResponse(Response response) { responses.add(response); }
      public void handleAck(byte id) { responses.add(id); }
    });
    handler.setStatusListener(new StatusListener() {
      public void handleStatus(Response response) { statuses.add(response); }
      public void setOffline() { statuses.add("offline"); }
    });
    return handler;
  }

  private static Object next(BlockingQueue<Object> queue) throws InterruptedException {
    // Gives null after three seconds without an item, which fails the following assertion instead
    // of blocking.
    return queue.poll(3, TimeUnit.SECONDS);
  }

  @Test
  void aRequestIsAckedThenAnsweredWithItsExactPayloadWhichIsAckedBack() throws Exception {
    VirtualUsbDevice belt = StubUsbServices.plug("belt");
    UsbDeviceHandler handler = open(belt);
    handler.unlockMessages();
    handler.requestButtonIdLabel((byte) 0);
    // Two acks arrive as Byte values, 124 then 38, before the answer itself.
    assertEquals((byte) 124, next(responses));
    assertEquals((byte) 38, next(responses));
    Response answer = (Response) next(responses);
    // The answer must carry exactly a zero byte, BP and the device number, with no buffer padding.
    byte[] label = ("\0BP" + belt.number).getBytes(StandardCharsets.US_ASCII);
    assertEquals(38, answer.getId());
    assertEquals(label.length, answer.getLength());
    assertArrayEquals(label, answer.getMessage());
    // The handler acks the answer back to the device by itself, so the engine's acked list is
    // polled for up to a second.
    for (int i = 0; i < 50 && belt.engine.acked.isEmpty(); i++) Thread.sleep(20);
    assertEquals(List.of(38), belt.engine.acked);
    assertTrue(belt.engine.faults.isEmpty(), belt.engine.faults.toString());
  }

  @Test
  void statusesGoToTheStatusListenerOnlyAndAreAcked() throws Exception {
    VirtualUsbDevice base = StubUsbServices.plug("base");
    UsbDeviceHandler handler = open(base);
    handler.unlockMessages();
    handler.requestRfModulesLockStatus();
    // The statuses 21 and 64 reach only the status listener, while the responses queue gets the
    // acks 124 and 20 and then nothing for 200 ms.
    assertEquals(21, ((Response) next(statuses)).getId());
    Response locks = (Response) next(statuses);
    assertEquals(64, locks.getId());
    assertArrayEquals(new byte[] {0x55, 0x55, 0, 0}, locks.getMessage());
    assertEquals((byte) 124, next(responses));
    assertEquals((byte) 20, next(responses));
    assertEquals(null, responses.poll(200, TimeUnit.MILLISECONDS));
    // The device saw both statuses acked, in the order they were sent.
    assertEquals(List.of(21, 64), base.engine.acked);
  }

  @Test
  void unplugWhileConnectedLeavesTheHandlerOfflineWithoutFault() throws Exception {
    VirtualUsbDevice base = StubUsbServices.plug("base");
    UsbDeviceHandler handler = open(base);
    assertTrue(handler.isConnected());
    StubUsbServices.unplug(base);
    // The handler sees the unplug at once, and the offline signal is then expected on the status
    // queue.
    assertFalse(handler.isConnected());
    handler.closeConnections();
    assertEquals("offline", next(statuses));
    handler.requestHardwareVersion(); // logged, not thrown
  }

  @Test
  void deviceFactoryAsksAgainWhenTheFirstFirmwareQueryIsNotAnswered() throws Exception {
    BaseEngine engine = new BaseEngine("SB00201");
    AtomicInteger asked = new AtomicInteger();
    // the first answer to 28 is lost
    DeviceHandler handler = new EngineHandler(engine, request -> !(request.getId() == 28 && asked.incrementAndGet() == 1));
    CompletableFuture<BaseStation> delivered = new CompletableFuture<>();
    // Only the constructor is called, so the finished BaseStation can arrive only through
    // takeDelivery.
    new DeviceFactory(handler, new FactoryListener() {
      public boolean earlyDelivery() { return false; }
      public void takeDelivery(BaseStation baseStation) { delivered.complete(baseStation); }
      public void takeDelivery(BeltPack beltPack) { }
    });
    BaseStation base = delivered.get(5, TimeUnit.SECONDS);
    // Exactly two id-28 requests: the refused one and the retry.
    assertEquals(2, asked.get());
    assertEquals(520000, base.getTxSettings()[0].getFrequency());
    assertTrue(engine.faults.isEmpty(), engine.faults.toString());
  }
}
