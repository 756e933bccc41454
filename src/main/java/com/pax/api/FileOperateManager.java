package com.pax.api;

import android.util.Log;

import com.pax.api.model.FILE_INFO;

import java.io.IOException;
import java.nio.ByteBuffer;

import pax.util.OsPaxApi;
import pax.util.RpcClient;

/** This class is for file operation .
 *
 * <pre>
 *
 * Usage sample:
 * <code>
 * <pre>
 * try {
 * 	    int fp = FileOperateManager.getInstance().open("/data/test1.txt", FileOperateManager.O_RDWR | FileOperateManager.O_CREATE);
 * 	    String s1 = "test write file function";
 * 	    FileOperateManager.getInstance().write(fp, s1.getBytes());
 * 	    FileOperateManager.getInstance().seek(fp, 0, FileOperateManager.SEEK_SET);
 * 	    String s2 = new String(FileOperateManager.getInstance().read(fp, 24));
 * 	    if (s1.equals(s2)) {
 * 		    success;
 * 	    } else {
 * 	    	fail;
 * 	    }
 * 	    FileOperateManager.getInstance().close(fp);
 * }
 * catch (Exception e) {
 * 	    Toast.makeText(getApplicationContext(), "Module Exception:" + e.getMessage(), Toast.LENGTH_LONG).show();
 * }
 * </pre>
 * </code>
 * </pre>
 */

public class FileOperateManager {
	private static final String TAG = "FileOperateManager";
    
    private RpcClient mRpcClient;
	private static FileOperateManager uniqueInstance = null;
	
	/**
	 *  begin at the cur
	 */
	public static final int SEEK_CUR = 0;
	
	/**
	 *  begin at the start 
	 */
	public static final int SEEK_SET = 1; 
	
	/**
	 *  begin at the end 
	 */
	public static final int SEEK_END = 2; 

	/**
	 *  Open file and return file descriptor, file created if not exist already
	 */
	public static final int O_CREATE = 2; 
	
	/**
	 *  Open file and return file descriptor, fail if not exist already
	 */
	public static final int O_RDWR = 1; 

    /**
     * private constructor
     * <pre>
     * </pre>
     * @throws FileOperateException
     *                  If no Prerequisite conditions or underlying hardware is not available.
     */
	private FileOperateManager() throws FileOperateException {
        try {
            mRpcClient = RpcClient.getInstance();
        } catch (PosSideException e) {
            e.printStackTrace();
            throw new FileOperateException((byte) 99);
        }
                
        RpcClient.synManagersStatus(this, true);
	}

	/**
	 * Gets the unique instance.
	 *
	 * @return the unique instance
	 * @throws FileOperateException
	 *             the file operate exception
	 */
	public static FileOperateManager getInstance() throws FileOperateException {
        if(uniqueInstance == null) {
        	uniqueInstance = new FileOperateManager();
        }
        return uniqueInstance;
    }
	
	/**
	 * open or create a file
	 *
	 * @param fileName file name
	 * @param opt O_CREATE and O_RDWR
	 * @return  file descriptor
	 * @throws FileOperateException the file operate exception
	 */
	public int open(String fileName, int opt) throws FileOperateException {
		int fp = 0;
		if (fileName == null)
			throw new FileOperateException((byte) 98, "filename cannot be null");
		byte[] aa = (new StringBuilder(String.valueOf(fileName))).append('\0')
				.toString().getBytes();
		synchronized (mRpcClient.mLock) {
			try {
				fp = OsPaxApi.open(aa, opt);
				if (fp < 0) {
					byte err = getLastError();
					throw new FileOperateException(err);
				}
			} catch (IOException e) {
                Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
		return fp;
	}

	/**
	 *  read data from file descriptor(fp)
	 *
	 * @param fp file descriptor
	 * @param nlen nlen bytes to be read from the file descriptor SEEK_CUR
	 * @return  the read bytes data
	 * @throws FileOperateException the file operate exception
	 */
	public byte[] read(int fp, int nlen) throws FileOperateException {
		byte out[] = new byte[nlen];
		synchronized (mRpcClient.mLock) {
			try {
				final int retLen = OsPaxApi.read(fp, out, nlen);

				if (retLen < 0) {
					byte err = getLastError();
					throw new FileOperateException(err);
				}
				final byte outEx[] = new byte[retLen];
				System.arraycopy(out, 0, outEx, 0, retLen);
				return outEx;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * write data to file descriptor(fp)
	 *
	 * @param fp file descriptor
	 * @param dat written data
	 * @return  <p/> 0-none,none 0-write success
	 * @throws FileOperateException the file operate exception
	 */
	public int write(int fp , byte[] dat ) throws FileOperateException{
		int ret;
		if (dat == null)
			throw new FileOperateException((byte) 98, "dat cannot be null.");
		synchronized (mRpcClient.mLock) {
			try {
				ret = OsPaxApi.write(fp, dat, dat.length);
				if (ret < 0) {
					byte err = getLastError();
					throw new FileOperateException(err);
				}
				return ret;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * close file descriptor(fp)
	 *
	 * @param fp file descriptor
	 * @throws FileOperateException  the file operate exception
	 */
	public void close(int fp) throws FileOperateException {
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.close(fp);
				if (ret != 0) {	
					byte err = getLastError();
					throw new FileOperateException(err);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * get the offset of the file position
	 *
	 * @param fp file descriptor
	 * @return offset 
	 * @throws FileOperateException the file operate exception
	 */
	public long tell(int fp) throws FileOperateException {
		long current;
		synchronized (mRpcClient.mLock) {
			try {
				current = OsPaxApi.tell(fp);

				if (current < 0) {
					final byte err = getLastError();
					throw new FileOperateException(err);
				}
				return current;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * set the file position
	 *
	 * @param fp file descriptor
	 * @param position position
     * @param origin SEEK_CUR,SEEK_SET,SEEK_END
	 * @throws FileOperateException  the file operate exception
	 */
	public void seek(int fp , long position , int origin) throws FileOperateException {
		synchronized (mRpcClient.mLock) {
			
			int position32 = (int)position;
			try {
				int ret = OsPaxApi.seek(fp, position32, origin);
				if (ret != 0) {
					byte err = getLastError();
					throw new FileOperateException(err);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 *get the Size of the file specified by fileName
	 *
	 * @param fileName file name
	 * @return the file size
	 * @throws FileOperateException  the file operate exception
	 */
	public int filesize(String fileName) throws FileOperateException {
		int ptn;
		if (fileName == null)
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		byte[] aa = (new StringBuilder(String.valueOf(fileName))).append('\0')
				.toString().getBytes();
		synchronized (mRpcClient.mLock) {
			try {
				ptn = OsPaxApi.filesize(aa);
				if (ptn < 0) {
					byte err = getLastError();
					throw new FileOperateException(err);
				}
				return ptn;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 *Get the remain size of the flash
	 *
	 * @return <p/>remain size of the flash
	 * @throws FileOperateException the file operate exception
	 */
	public int freesize() throws FileOperateException {
        int ptn;
		synchronized (mRpcClient.mLock) {
			try {
				ptn = OsPaxApi.freesize();
				return ptn;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * change file length stored in flash to new size
	 *
	 * @param fp file  descriptor
	 * @param len file length
	 * @throws FileOperateException the file operate exception
	 */
	public void truncate(int fp , long len) throws FileOperateException {
		synchronized (mRpcClient.mLock) {	
			int  len32 = (int)len;
			try {
				int ret = OsPaxApi.truncate(fp, len32);

				if (ret != 0) {
					byte err = getLastError();
					throw new FileOperateException(err);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
     * Check whether the file exists.
	 *
	 * @param fileName file name
	 * @return
	 * 1  success
     * 0  file not exist
	 * @throws FileOperateException the file operate exception
	 */
	public int fexist(String fileName) throws FileOperateException {
        int ptn;
		if (fileName == null)
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		byte[] aa = (new StringBuilder(String.valueOf(fileName))).append('\0')
				.toString().getBytes();
		synchronized (mRpcClient.mLock) {
			try {
				ptn = OsPaxApi.fexist(aa);
				return ptn;
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * Get the information of the stored files (at most 256 entries).
	 *
	 * @return the file information list
	 * @throws FileOperateException the file operate exception
	 */
	public FILE_INFO[] getFileInfo() throws FileOperateException {
        FILE_INFO[] fileinfo=new FILE_INFO[256];	     
        for(int i=0;i<256;i++){
            fileinfo[i]=new FILE_INFO();
        }	    
        byte[] finfo=fileinfo[0].serialToBuffer();	        
        byte[] dat=new byte[256*finfo.length];	        
        Log.i(TAG, "Get FileInfo len:" + 256*finfo.length);
        synchronized (mRpcClient.mLock) {
            try {
                int ret = OsPaxApi.GetFileInfo(dat);
                if(ret< 0)
                {
                	    final byte err = getLastError();
					throw new FileOperateException(err);
                }        
                else  
                {
                    Log.i(TAG, "Get FileInfo ret:" + ret);
                    FILE_INFO[] fileinfo_value=new FILE_INFO[ret];
                    for(int i=0;i<ret;i++){
                        fileinfo_value[i]=new FILE_INFO();
                    }
                    ByteBuffer buffer = ByteBuffer.wrap(dat);
                    for(int i=0;i<ret;i++)
                    {
                    		buffer.get(finfo);
                        fileinfo_value[i].serialFromBuffer(finfo);
                    }
                    return fileinfo_value;
                }
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            	throw new FileOperateException((byte) 99);
            }
        }
    }

	/**
	 * Remove file
	 *
	 * @param fileName file name
	 * @throws FileOperateException the file operate exception
	 */
	public void remove(String fileName) throws FileOperateException {
		if (fileName == null)
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		byte[] aa = (new StringBuilder(String.valueOf(fileName))).append('\0')
				.toString().getBytes();
		synchronized (mRpcClient.mLock) {
			try {
				int ret = OsPaxApi.remove(aa);
				if(ret != 0)
				{
					final byte err = getLastError();
					throw new FileOperateException(err);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * Load file to APP
	 *
	 * @param fileName file name
	 * @throws FileOperateException the file operate exception
	 */
	public void fileToApp(String fileName) throws FileOperateException {
		if (fileName == null)
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		byte[] aa = (new StringBuilder(String.valueOf(fileName))).append('\0')
				.toString().getBytes();
		synchronized (mRpcClient.mLock) {
			try {
				final byte ret =(byte)OsPaxApi.FileToApp(aa);
				if (ret != 0x00) {
					throw new FileOperateException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * Load file to down monitor
	 *
	 * @param fileName file name
	 * @throws FileOperateException the file operate exception
	 */
	public void fileToMonitor(String fileName) throws FileOperateException {
		if (fileName == null)
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		byte[] aa = (new StringBuilder(String.valueOf(fileName))).append('\0')
				.toString().getBytes();
		synchronized (mRpcClient.mLock) {
			try {
				final byte ret =(byte)OsPaxApi.FileToMonitor(aa);
				if (ret != 0x00) {
					throw new FileOperateException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * Load parameter file to APP
	 *
	 * @param fileName file name
	 * @param appName application name
     * @param partition partition
	 * @throws FileOperateException the file operate exception
	 */
	public void fileToParam(String fileName, String appName, int partition) throws FileOperateException {
		if (fileName == null)
			throw new FileOperateException((byte) 98, "filename cannot be null.");
		byte[] aa1 = (new StringBuilder(String.valueOf(fileName)))
				.append('\0').toString().getBytes();
		byte[] aa2;
		if (appName == null)
			throw new FileOperateException((byte) 98, "appname cannot be null.");
		else {
			aa2 = (new StringBuilder(String.valueOf(appName)))
					.append('\0').toString().getBytes();
		}
		synchronized (mRpcClient.mLock) {
			try {
				final byte ret =(byte)OsPaxApi.FileToParam(aa1, aa2, partition);
				if (ret != 0x00) {
					throw new FileOperateException(ret);
				}
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * add font
	 *
	 * @param fontFileName font file name
	 * @throws FileOperateException the file operate exception
	 */
	public void fileToFont(String fontFileName) throws FileOperateException {
		synchronized (mRpcClient.mLock) {
			try {
				final byte ret = (byte) OsPaxApi.FileToFont(fontFileName
						.getBytes());
				if (ret == -1)
					throw new FileOperateException(ret,"Current application information error");
				if (ret == -2)
					throw new FileOperateException(ret,"File not exists");
				if (ret == -12)
					throw new FileOperateException(ret,"Parameters error");
				if (ret == -13)
					throw new FileOperateException(ret,"Invalid font file");
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
		    }
	    }
    }

	/**
	 * Returns the last error occurred.
	 *
	 * @return the error code
	 * @throws FileOperateException the file operate exception
	 */

	public byte getLastError() throws FileOperateException {
		synchronized (mRpcClient.mLock) {
			try {
				return (byte) OsPaxApi.GetLastError();
			} catch (IOException e) {
				Log.e(TAG, e.getMessage());
				throw new FileOperateException((byte) 99);
			}
		}
	}

	/**
	 * free slot
	 * <pre>
	 * </pre>
	 * @throws FileOperateException
	 *                  If no Prerequisite conditions or underlying hardware is not available
     *
	 */
	public void fsRecycle(int fp) throws FileOperateException
    {
        synchronized (mRpcClient.mLock) {
            try {

                OsPaxApi.FsRecycle(fp);

            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
                throw new FileOperateException((byte) 99);
            }
        }
    }
	
	/**
     * destroy FileOperateManager
     * <pre>
     * </pre>
     * @throws FileOperateException
     *                  If no Prerequisite conditions or underlying hardware is not available
     *
     * @see FileOperateException
     */
	@Override
	public void finalize() throws FileOperateException  {  
	    try {
	    	if(mRpcClient != null){
	    		System.out.println("FileOperateManager finalize()");
                RpcClient.synManagersStatus(this, false);   		        
	    		mRpcClient.finalize();
	    		mRpcClient = null;
	    		uniqueInstance = null;
	    		super.finalize();
	    	}
	    } catch (Throwable e) {	
                e.printStackTrace();
                throw new FileOperateException((byte) 99);
                }
		  }

}
