package norvanex.hla.simla;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends 1000 test packets, about one a second, to the host and port given as arguments.
 */
public class UDPTestClient2 {

    private static int imsg = 0;

    private static byte[] getMsg() {
        String str =
                "$MTUTM,FARSAGA," + (578640.55 + (imsg++)) + ",6245554.44,-0.15,-0.36,-1.70,339.71,N,31,*hh \r\n" +
                        "$MTUTM,SCV27,578732.73,6245490.34,-61.54,-5.42,3.00,123.14,N,31,*hh \r\n";
        // Encoded with the platform default charset.
        return (str.getBytes());

    }

    public static void main(String[] args) throws IOException {

        if (args.length != 2) {
            System.out.println("Usage: java UDPTestClient <ip or hostname> <port>");
            return;
        }


        // Get the internet address of the specified host
        InetAddress address = InetAddress.getByName(args[0]);
        int port = Integer.parseInt(args[1]);


        // Create a datagram socket for sending and receiving UDP packets
        // on an anonymous port
        DatagramSocket socket = new DatagramSocket();


        for (int istep = 0; istep<1000; istep++) {

            byte[] buf = getMsg();

            // Create a packet with some data...
            // Remember the data must be in bytes
            // We are also sending it to the specified port on the specified
            // host
            DatagramPacket packet = new DatagramPacket(buf, buf.length, address, port);
            String message=new String(buf);
            System.out.println("Sending " + buf.length + " bytes data: \r\n"+message);
            socket.send(packet);

            try {
                // An interrupt is printed and sending continues.
                Thread.sleep(999);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

        }

        socket.close();
    }
}
