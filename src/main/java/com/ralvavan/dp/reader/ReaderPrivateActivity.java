package com.ralvavan.dp.reader;

/**
 * The reader as the kiosk starts it (KioskApplicationUtils.getReaderIntent): the whole reader,
 * declared in the application's manifest in a process of its own, since closing the reader ends
 * its process.
 */
public class ReaderPrivateActivity extends ReaderActivity {

}
