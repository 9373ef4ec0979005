/*
 * Maintains an RFCOMM serial link to a bonded Bluetooth device and exchanges AT-style text
 * commands over it. onCreate registers an adapter and discovery receiver and, if Bluetooth is on,
 * picks a bonded device or starts discovery; takeAction then runs BtClientConnectThread, which
 * opens the socket and passes it to connect(socket, device), and that method starts a
 * BluetoothDataThread. The data thread sends a handshake when it is built, then reads chunks in a
 * loop, answers some commands through ReadToWrite and forwards each accepted chunk to every
 * listener in the static sppList. Read or connect failures are reported to those listeners as
 * onDisconnect.
 */
package com.ixreno.contro.ssp;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.ixreno.contro.blelibrary.tool.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.UUID;

public class BluetoothSppService extends Service {	
	
	// Debugging
    public static final String TAG = "hede";

	// Message types
	public static final int MESSAGE_STATE_CHANGE = 1;//连接状态改变
	public static final int MESSAGE_READ = 2;//读数据
	public static final int MESSAGE_WRITE = 3;//写数据
	public static final int MESSAGE_DEVICE_NAME = 4;//设备名字
	public static final int MESSAGE_TOAST = 5;
	// Constants that indicate the current connection state
	public static final int STATE_NONE = 0;       // we're doing nothing
	public static final int STATE_LISTEN = 1;     // now listening for incoming connections
	public static final int STATE_CONNECTING = 2; // now initiating an outgoing connection
	public static final int STATE_CONNECTED = 3;
	
	// Serial port profile UUID
    public static final UUID SIMPLE_BT_APP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"); 
	
    /**
     * Static and shared across service instances; BluetoothHfpService adds and removes itself
     * while the data and connect threads iterate over it.
     */
    public static ArrayList<BluetoothSppLisenter> sppList = new ArrayList<BluetoothSppLisenter>();
	Context mContext = null;
	/**
	 * Static, so a device chosen earlier survives a service restart and lets findDevices skip
	 * discovery.
	 */
	private static BluetoothDevice remoteDevice=null;

	private BluetoothAdapter defaultAdapter;
	private BtClientConnectThread mClientConnectThread = null;
	private ScantBroadcast mScantBroadcast = null;
	private BtSocketRead mBtSocketRead;
	private BluetoothDataThread mBtDataThread;
	private int mState;
	
	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.v("_______onCreate");
		mContext = this;
		mBtSocketRead=new BtSocketRead(mContext);
		defaultAdapter = BluetoothAdapter.getDefaultAdapter();
		initScantBroadcast();
		mState = STATE_NONE;
		
	}	
	
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {		
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		LogUtil.v("_______onDestroy");
		// Closing the sockets in stop makes the blocked read fail, so any listener still in
		// sppList receives onDisconnect.
		unregisterReceiver(mScantBroadcast);
		stop();
		super.onDestroy();
	}
	
	/**
     * Start the data thread to begin managing a Bluetooth connection
     *
     * @param socket The BluetoothSocket on which the connection was made
     * @param device The BluetoothDevice that has been connected
     */
    
	 public synchronized void connect(BluetoothSocket socket, BluetoothDevice
	 device) {
		 
		 LogUtil.v("$$connect(BluetoothSocket socket, BluetoothDevice$$$");
	        // The previous data thread's socket is closed first, so only one reader remains on the
	        // link.
	        if (mBtDataThread != null) {mBtDataThread.cancel(); mBtDataThread = null;}
	        // Start the thread to manage the connection and perform transmissions
	        mBtDataThread = new BluetoothDataThread(socket);
	        mBtDataThread.start();

	        setState(STATE_CONNECTED);
	    }
    /**
     * Set the current state of the connection
     */
   private synchronized void setState(int state) {
    	mState = state;
	}

    /**
     * Return the current connection state. */
    public synchronized int getState() {
        return mState;
    }

    /**
     * Stop all threads
     */
    public synchronized void stop() {
       
        // Closing both sockets unblocks any pending connect or read in those threads, which then
        // exit through their catch blocks.
        if (mClientConnectThread != null) {mClientConnectThread.cancel(); mClientConnectThread = null;}
        if (mBtDataThread != null) {mBtDataThread.cancel(); mBtDataThread = null;}
        setState(STATE_NONE);
    }

    /**
     * Write to the data thread if one is connected
     *
     * @param out The bytes to write
     */
    public synchronized void write(byte[] out,boolean iUncode) {
        // Does nothing while no data thread exists.
        if (mBtDataThread != null) {
            mBtDataThread.writeData(out,iUncode);
        }
    }
	private void setStatus(String string) {
		LogUtil.v(string+"&&&&&");
		
	}
	
    /**
     * Create a BluetoothSocket for connect remote bluetooth device
     * @param device remote bluetooth device
     * @param uuid select from bluetooth device uuids
     * @return the created socket
     * @throws IOException
     */
    private BluetoothSocket createBluetoothSocket(BluetoothDevice device, UUID uuid) throws IOException {
        // On API 10 and later the insecure socket is tried through reflection; any failure there
        // falls back to the standard secured RFCOMM socket.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1) {
            try {
                final Method  m = device.getClass().getMethod("createInsecureRfcommSocketToServiceRecord", UUID.class);
                return (BluetoothSocket) m.invoke(device, uuid);
            } catch (Exception e) {
                Log.e(TAG, "Could not create Insecure RFComm Connection",e);
         }
        }
        return device.createRfcommSocketToServiceRecord(uuid);
    }	
	
    /**
     * Checks substrings in order and acts only on the first match: the record and SMS prefixes
     * return with no action, AT+SN is answered with B_AT_GS_STATUS, AT+GET_STEP is answered with
     * B_AT_GET_STEP, and AT+ALARM plays a sound.
     */
    private void ReadToWrite(String iInStr,byte[] iReadBuffer)
    {
    	LogUtil.v("ReadToWrite&&&&&&&&"+iInStr);
        if(iInStr.indexOf("unknow data")!=-1) return;
        if(iInStr.indexOf("AT+REC_NUM:")!=-1) return;
        else if(iInStr.indexOf("AT+REC_MISS_NUM")!=-1) return;
        else if(iInStr.indexOf("AT+REC_C")!=-1) return;
        else if(iInStr.indexOf("AT+nSMS_N:NUM")!=-1) return;
        else if(iInStr.indexOf("AT+SMSHEAD")!=-1) return;
        else if(iInStr.indexOf("AT+SMS=")!=-1) return;
        else if(iInStr.indexOf("AT+SMS:NEXT")!=-1) return;
         else if(iInStr.trim().indexOf("AT+STEP")!=-1)
        {           
           	// Reads byte index pairs 8/9, 10/11, 12/13 and 14/15 of the raw buffer and only logs
           	// them.
           	LogUtil.v(mBtSocketRead.getStepInfo(iReadBuffer, 8, 9)+"####");
        	LogUtil.v(mBtSocketRead.getStepInfo(iReadBuffer, 10, 11)+"&&&&");
        	LogUtil.v(mBtSocketRead.getStepInfo(iReadBuffer, 12, 13)+"&&&&");
        	LogUtil.v(mBtSocketRead.getStepInfo(iReadBuffer, 14, 15)+"&&&&");            
        }
        else if (iInStr.trim().indexOf("AT+SN")!=-1) {
        	
        	write(BtSocketRead.B_AT_GS_STATUS, false);
		}
        else if (iInStr.trim().indexOf("AT+GET_STEP")!=-1) {
        	write(BtSocketRead.B_AT_GET_STEP, false);
        }
        else if(iInStr.trim().indexOf("AT+ALARM")!=-1)
       {
            mBtSocketRead.playSound(mContext);
       }
        else if(iInStr.trim().indexOf("AT+GS=")!=-1)
        {
            // Takes the last two characters of the trimmed text, so "AT+GS=50" gives 50; a
            // non-digit tail throws NumberFormatException, which reaches the read loop's catch and
            // ends the loop as a disconnect.
            int goalStep=Integer.parseInt(iInStr.trim().substring(iInStr.trim().length()-2));
        }
        else if(iInStr.trim().indexOf("AT+SETTING:")!=-1)
        {
            
        }
    }
    
	private void initScantBroadcast() {
		// init discovery adapter get address
		mScantBroadcast = new ScantBroadcast();
		IntentFilter stateChangedFilter = new IntentFilter();
		stateChangedFilter.addAction(BluetoothDevice.ACTION_FOUND);
		stateChangedFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
		stateChangedFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
		stateChangedFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
		// Register for broadcasts on BluetoothAdapter state change
		registerReceiver(mScantBroadcast, stateChangedFilter);
		// When the adapter is off, the search instead waits for the STATE_ON broadcast handled in
		// ScantBroadcast.
		if (defaultAdapter.getState() == BluetoothAdapter.STATE_ON) {
			findDevices();
		}
		
	}
	private void findDevices() {
		Set<BluetoothDevice> pairedDevices = defaultAdapter.getBondedDevices();
		// Every bonded device overwrites the previous one, so the last device in the set's
		// iteration order is chosen; an empty set keeps any earlier static value.
		for (BluetoothDevice device : pairedDevices) {
			setStatus("Found device: " + device.getName() + "@" + device.getAddress());
			remoteDevice = device;
		}
		if (remoteDevice == null) {
			setStatus("Starting discovery...");
			// Discovery results arrive later as ACTION_FOUND in ScantBroadcast.
			if (defaultAdapter.startDiscovery()) {
				setStatus("Discovery started...");
			}
		} else {
			setStatus("Remote Device Address:" + remoteDevice.getAddress());			
			takeAction();
		}
	}

    private void takeAction() {
		// Unlike connect(device, secure), this path does not set STATE_CONNECTING before the
		// thread runs.
		mClientConnectThread = new BtClientConnectThread(remoteDevice,defaultAdapter);
		mClientConnectThread.start();
       
    }
    /**
     * Start the ConnectThread to initiate a connection to a remote device
     *
     * @param device The BluetoothDevice to connect
     */
    public synchronized void connect(BluetoothDevice device, boolean secure) {
        // Start the thread to connect with the given device
        mClientConnectThread = new BtClientConnectThread(device,defaultAdapter);
        mClientConnectThread.start();
        setState(STATE_CONNECTING);
    }	
	
	private class ScantBroadcast extends BroadcastReceiver { 
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if(action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                setStatus("Broadcast: Got ACTION_STATE_CHANGED");
                // A missing extra counts as STATE_OFF, which never starts a search.
                int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_OFF);
                if(state == BluetoothAdapter.STATE_ON) {
                    findDevices();
                }
            }
            else if (action.equals(BluetoothDevice.ACTION_FOUND)) {
                // When discovery finds a device
                setStatus("Broadcast: Got ACTION_FOUND");
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                setStatus("Device: " + device.getName() + "@" + device.getAddress());
                // Only bonded devices are accepted, and a connection is started only when the
                // device also has a name.
                if (device == null || device.getBondState() != BluetoothDevice.BOND_BONDED)
                    return;
                remoteDevice = device;
                if (device.getName() != null) {
                    takeAction();                    
                }
            }
           
        }   
     }	
	
    public class BluetoothDataThread extends Thread {  
        private final BluetoothSocket dataSocket;
        private final InputStream inData;
        private final OutputStream outData;
        public BluetoothDataThread(BluetoothSocket socket) {
            InputStream tmpIn = null;
            OutputStream tmpOut = null;
            dataSocket = socket;
            // If either stream cannot be obtained it stays null, and a null output stream skips
            // the handshake below.
            try {
            	tmpIn = dataSocket.getInputStream();
            	tmpOut = dataSocket.getOutputStream();
            } catch (IOException e) {
            	LogUtil.v("&&&2222&&"+e);
            }
            inData = tmpIn;
            outData = tmpOut;
            if (outData != null){
				try {					
					// The handshake order is time sync, a 50 ms pause, onFinishSppService to each
					// listener, then B_AT_SN.
					writeData(mBtSocketRead.sendTimeSyns(), false);
					Thread.sleep(50);
					for(BluetoothSppLisenter btListener : sppList){
						btListener.onFinishSppService();
					}					
					writeData(BtSocketRead.B_AT_SN, false);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            	
			}
            LogUtil.v("&&&&&"+socket);

        }

		public void run() {
        	// Each read becomes one string decoded from readBufLen bytes, so a message split
        	// across reads is handled as separate chunks; at end of stream read returns -1, the
        	// String constructor throws, and the loop ends through the disconnect path.
        	byte[] readBuffer = new byte[256];
            int readBufLen;
            String inStr;
            while (true) {
                try {
                    readBufLen=inData.read(readBuffer, 0, readBuffer.length);
                    inStr=new String(readBuffer,0,readBufLen);
                    // The match is case-sensitive and looks anywhere in the chunk: "ok\r\n" is
                    // dropped, while "OK" is passed on.
                    if(inStr.trim().indexOf("unknow data") == -1
                    		&& inStr.trim().indexOf("ok")==-1){// 非未知或无效字符
                    	
                    	ReadToWrite(inStr, readBuffer);
                    	for(BluetoothSppLisenter btListener : sppList){
							// Listeners get the whole 256-byte buffer, but only the first
							// readBufLen bytes belong to this chunk; the rest is left over from
							// earlier reads.
							btListener.onReceiveMessage(BluetoothDataThread.this, inStr, readBuffer);
						}
                    }
                    
                    } catch(Exception e) {
                        LogUtil.v(e+"$$$3333$$$");
                        // Iterating over a copy lets a listener change sppList from inside
                        // onDisconnect.
                        for(BluetoothSppLisenter btListener : new ArrayList<BluetoothSppLisenter>(sppList)){
    						btListener.onDisconnect();
    					}
                        break;
                    }
            }
        }

        /**
         * Closing the socket makes a blocked read throw, which ends run.
         */
        public void cancel() {
			try {
				dataSocket.close();
			} catch (IOException e) {
			}
		}     
        /**
         * Synchronized on the thread object so writes from other threads do not interleave; an
         * IOException is swallowed and the caller gets no signal.
         */
        public synchronized void writeData(byte[] command,Boolean iUncode) {
    		try {
    			int length=command.length;
    			LogUtil.v("writeData+&&&&"+length);
    			outData.write(command, 0, length);
    			
    		} catch (IOException e) {
    		}    
		}    
    }	
    
	public  class BtClientConnectThread extends Thread {   
	    /**
	     * Shadows the service's static remoteDevice; this thread uses only the device passed to
	     * its constructor.
	     */
	    private BluetoothDevice remoteDevice; 
	    public BluetoothSocket mClientSocket;  
	    public boolean status;
	    
	    private BluetoothAdapter mBtAdapter;	    
	    public BtClientConnectThread(BluetoothDevice iRemoteDevice) {
	    	remoteDevice = iRemoteDevice;
	    }	    
	    public BtClientConnectThread(BluetoothDevice iRemoteDevice,BluetoothAdapter iAdapter) {
	        remoteDevice = iRemoteDevice;
	        mBtAdapter=iAdapter;
	    } 
	    /**
	     * Connects with a blocking call; only an IOException notifies listeners, whereas a
	     * SecurityException or IllegalArgumentException fails without any callback.
	     */
	    public void run() { 
	    	boolean con = false;
	    	try { 	   		
	        	LogUtil.v(remoteDevice.getName()+"&&&&&"+remoteDevice.getAddress());

		   		mClientSocket = createBluetoothSocket(remoteDevice,SIMPLE_BT_APP_UUID);				
		   		if (mClientSocket != null) {				
					mClientSocket.connect();
				}
		   		con = true;
				
			 }catch(IOException connException) {		
				LogUtil.v("CONNECT:"+connException.toString());		
				for(BluetoothSppLisenter btListener : sppList){
					btListener.onDisconnect();
				}		
				
			}catch(SecurityException secException) {
			LogUtil.v("CONNECT2:"+secException.toString());				
			}catch(IllegalArgumentException argException) {		
			LogUtil.v("CONNECT3:"+argException.toString());	
			}  
			if(con) {         
	            status = true;
	        }
	        else {
	            status = false;
	            cancel();
	        }	  
			// cancel() has already nulled the socket after a failure, so only a successful connect
			// is handed to connect(socket, device).
			if(mClientSocket != null){
				connect(mClientSocket,remoteDevice);
			}   	
			
	    	}
	    /**
	     * A null socket throws inside the try, and the catch swallows it.
	     */
	    public void stopConnecting() {
	        try {
	        	mClientSocket.close(); 	        	
	        } catch (Exception e) {
	        }
	    }
	    
	    public  boolean getConnectStatus(){
	    	return status;
	    }
	    public void cancel() { 
	        try { 
	            if( mClientSocket != null) {
	            	mClientSocket.close(); 
	            }
	            mClientSocket = null;
	        } catch (IOException e) {
	            Log.e(TAG, "close() of connect  socket failed", e);
	        }
	    } 
	}
	
	
	/**
	 * onReceiveMessage fires on the data thread for each accepted chunk, onFinishSppService fires
	 * once per data thread after the time sync, and onDisconnect fires on a read failure or a
	 * connect IOException.
	 */
	public interface BluetoothSppLisenter {  
		public void onReceiveMessage(BluetoothDataThread btDataThread,String inStr, byte[] readBuffer);
		public void onFinishSppService();
		public void onDisconnect();
	}

	/**
	 * Held statically, so the registered listener outlives individual service instances.
	 */
	static HistorySppLisenter mHistoryL;
	public interface HistorySppLisenter {  
		public void onHistoryFinish();
	}
	public static void setHistorySppLisenter(HistorySppLisenter l) {  
		mHistoryL = l;
	}
}
