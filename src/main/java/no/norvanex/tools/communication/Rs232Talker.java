/*
 * Opens and configures one serial port in its constructor and exposes the port's output stream. On
 * any failure it prints a message and returns early, leaving serialPortOutputStream null, so
 * callers must check that field before writing. The listener, if given, is added only after the
 * port has opened.
 */
package no.norvanex.tools.communication;

import java.io.OutputStream;

import com.fazecast.jSerialComm.SerialPort;
import com.fazecast.jSerialComm.SerialPortDataListener;

/**
 * A serial (RS-232) port opened through jSerialComm. Data are written to
 * serialPortOutputStream; incoming data go to the listener, if one is given.
 */
public class Rs232Talker
{
	/** Output stream of the open port, null when no port is open. */
	public OutputStream serialPortOutputStream = null;
	/**
	 * Stays null when the port lookup failed.
	 */
	private SerialPort serialPort = null;

	/**
	 * Blank constructor, opens no port.
	 */
	public Rs232Talker()
	{
	}

	/**
	 * Opens a serial port.
	 *
	 * @param port     port name, "COM1" opens /dev/COM1 (or a file COM1 in the working folder)
	 * @param baud     baud rate
	 * @param dataBits data bits
	 * @param stopBits stop bits (1 = one stop bit)
	 * @param parity   parity (0 = none)
	 * @param timeoutMs read and write timeout in milliseconds
	 * @param listener receives incoming data, may be null
	 */
	public Rs232Talker(String port, int baud, int dataBits, int stopBits, int parity, int timeoutMs,
			SerialPortDataListener listener)
	{
		try
		{
			serialPort = SerialPort.getCommPort(port);
		}
		catch (RuntimeException e)
		{
			System.err.println("Serial port " + port + " not found");
			return;
		}
		// Parameters and timeouts are set before openPort.
		serialPort.setComPortParameters(baud, dataBits, stopBits, parity);
		// Semi-blocking reads return once at least one byte has arrived or timeoutMs has passed;
		// writes block for up to timeoutMs.
		serialPort.setComPortTimeouts(SerialPort.TIMEOUT_READ_SEMI_BLOCKING | SerialPort.TIMEOUT_WRITE_BLOCKING,
				timeoutMs, timeoutMs);
		if (!serialPort.openPort())
		{
			System.err.println("Cannot open serial port " + port);
			// Returning here leaves serialPortOutputStream null even though serialPort is set.
			return;
		}
		if (listener != null)
			serialPort.addDataListener(listener);
		serialPortOutputStream = serialPort.getOutputStream();
	}
}
