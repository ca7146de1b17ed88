/*
 * Downloads resource update packages one version at a time, unpacks each zip into the directory
 * that holds it, and reports progress and outcome through one static callback. The constructor
 * sums declared sizes and starts a DownloadResourcePackageThread for the first version item. That
 * thread removes the version's obsolete files and runs one DownloadResourcesThread per zip. Each
 * download thread fetches its zip over HTTP(S) or hands it to a network-manager extension,
 * verifies its MD5, unzips it and marks it done. checkingDownloadIsDone moves on to the next
 * version only once every file of the current one is done. Progress counters, the failure flag,
 * the callback and the version cursor are static, so every thread and instance shares them.
 */
package m.client.android.library.core.managers;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import m.client.android.library.core.common.CommonLibHandler;
import m.client.android.library.core.utils.CommonLibUtil;
import m.client.android.library.core.utils.FileIoUtil;
import m.client.android.library.core.utils.FileUtil;
import m.client.android.library.core.utils.Logger;
import m.client.android.library.core.utils.MD5Util;
import m.client.android.library.core.utils.PLog;
import m.client.android.library.core.utils.Utils;
import m.client.android.library.core.view.AbstractActivity;
import m.client.android.library.core.view.MainActivity;
import m.client.android.library.core.zip.mzip.ZipEntry;
import m.client.android.library.core.zip.mzip.ZipInputStreamM;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpAppUpdatingManager 
{
	/**
	 * Counts every connection opened in the redirect loop, the first one included; reaching this
	 * count raises "Too many redirects".
	 */
	private static final int MAX_REDIRECTS = 5;
	/**
	 * Used for the unzip copy buffer and as the upper bound of the download buffer, which shrinks
	 * to the content length when that is smaller.
	 */
	private static final int BUFFER_SIZE = 10 * 1024; // 10k
	private static final int BASE_VAR_NUM = 10 * 1024; // 10k
	/**
	 * Pause in milliseconds between starting download threads in the default threading mode, so
	 * ten files take about ten seconds just to all be started.
	 */
	private static final int DOWN_THREAD_STARTING_TIME = 1000;
	private String rootDir;					// The local directory to save downloaded files
	/**
	 * One JSON object per version, processed in array order; each holds "files" and "remove_files"
	 * arrays and may hold "total_file_size", "role_id" and "version". The file objects receive a
	 * "done" flag as they finish.
	 */
	private JSONObject[] totalUpdateItems = null;	// Update item set
	/**
	 * Once true, the unzip and download loops stop at their next check and processResUpdateError
	 * no longer calls onFail; the constructor resets it to false.
	 */
	private static boolean isFailAppUpdating;
	/**
	 * Static, so constructing a new manager redirects the callbacks of any threads still running
	 * from an earlier one.
	 */
	private static HttpUpdateCallBack httpUpdateCallBack;
	private AbstractActivity callerObject = null;
	private String targetServerName;
	/**
	 * Read from storage by DownloadResourcePackageThread.run; threadPoolSetting also decides in
	 * each download thread whether the resumable, retrying connection is used.
	 */
	private String runThreadSetting = "", threadPoolSetting = "";
	/**
	 * Number of connection attempts getSafeConnection makes before giving up.
	 */
	private static final int MAX_RETRIES = 3;
	/**
	 * Both timeouts are in milliseconds and are applied to every connection either getConnection
	 * overload opens.
	 */
	private static final int CONNECTION_TIMEOUT = 180_000; // 180sec
	private static final int READ_TIMEOUT = 180_000; // 180sec
	
	public static void setIsFailAppUpdating(boolean _isFailAppUpdating)
	{
		isFailAppUpdating = _isFailAppUpdating;
	}

	public static boolean getIsFailAppUpdating()
	{
		return isFailAppUpdating;
	}

	/**
	 * Lets a caller reset or set the shared counter that deliveryProgressInfo and
	 * addReceivedDataSize add to.
	 */
	public static void setTotReceivedData(int _totReceivedData)
	{
		totReceivedData = _totReceivedData;
	}

	public static int getTotReceivedData()
	{
		return totReceivedData;
	}

	/**
	 * Extracts every entry of the stream below targetDirectory and returns true only if all
	 * entries were written. It returns false as soon as the shared failure flag is set, when an
	 * entry resolves outside the directory, or when writing an entry throws. Entries already
	 * extracted before a failure stay on disk.
	 */
	private boolean unZip(InputStream is, File targetDirectory) throws IOException
	{
		@SuppressWarnings("resource")
		ZipInputStreamM zipInputStream = new ZipInputStreamM(is);
		ZipEntry zipEntry = null;
		boolean result = true;
		String fileNameEnc = null;
		
		while (null != (zipEntry = zipInputStream.getNextEntry()))
		{
			if (HttpAppUpdatingManager.getIsFailAppUpdating())
			{
				return false;
			}
			
			String fileNameToUnzip = zipEntry.getName();

			// The match is exact, so only an entry whose path is "res/" followed by the start page
			// name raises startPageUpdateFlag.
			if (fileNameToUnzip.equals("res/" + CommonLibHandler.getInstance().g_strStartPageName))
			{
				CommonLibHandler.getInstance().startPageUpdateFlag = true;
				Log.e("startPageUpdateFlag:","startPageUpdateFlag = true");
			}
			
			PLog.i("UpdateResource RES", "fileNameToUnzip => " + "[ " + fileNameToUnzip + " ]");

			File desFile = new File(targetDirectory, fileNameToUnzip);

			// For example, an entry named "../x" resolves above targetDirectory, so extraction
			// stops here with false and nothing more is written.
			if (!isInsideDirectory(targetDirectory, desFile))
			{
				Logger.e("Invalid entry path: " + fileNameToUnzip);
				result = false;
				break;
			}

			// Directory entries only create the directory; files below them also create any
			// missing parents themselves, so entry order does not matter.
			if (zipEntry.isDirectory())
			{
				desFile.mkdir();
			}
			else
			{
				File desDir = new File(desFile.getParent());
				if (! desDir.exists())
				{
					desDir.mkdirs();
				}

				try
				{
					// Keeps only one form of each file: writing "a/b.js.enc" deletes "a/b.js", and
					// writing "a/b.js" deletes "a/b.js.enc".
					unzipEntry(zipInputStream, desFile);

					// Remove the counterpart of the extracted file (plain vs. .enc)
					if(fileNameToUnzip.contains(".enc"))
					{
						fileNameEnc = fileNameToUnzip.replaceAll(".enc", "");
						File oldFile = new File(targetDirectory, fileNameEnc);
						if(oldFile.exists() && isInsideDirectory(targetDirectory, oldFile))
						{
							oldFile.delete();
							Logger.i(oldFile.getName()+"  deleted");
						}
					}
					else
					{
						fileNameEnc = fileNameToUnzip + ".enc";
						File oldFileEnc = new File(targetDirectory, fileNameEnc);
						if(oldFileEnc.exists() && isInsideDirectory(targetDirectory, oldFileEnc))
						{
							oldFileEnc.delete();
							Logger.i(oldFileEnc.getName()+"  deleted");
						}
					}
				}
				catch(Exception e)
				{
					result = false;
					e.printStackTrace();
					break;
				}
			}
		}

		zipInputStream.close();

		return result;
	}

	/**
	 * Compares canonical paths, so ".." segments and links are resolved before the check. The
	 * appended separator keeps a sibling such as "/data/res2" from passing as inside a base of
	 * "/data/res".
	 */
	private static boolean isInsideDirectory(File baseDir, File file) throws IOException
	{
		String basePath = baseDir.getCanonicalPath();
		String filePath = file.getCanonicalPath();
		String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
		return filePath.equals(basePath) || filePath.startsWith(prefix);
	}

	/**
	 * Copies the bytes of the zip stream's current entry into desFile, overwriting it, until read
	 * returns -1 at the end of that entry. Errors are rethrown after logging so that unZip records
	 * the failure.
	 */
	private File unzipEntry(ZipInputStreamM zipInputStream, File desFile) throws IOException
	{
        BufferedOutputStream bufferOutputStream = null;
        FileOutputStream fileOutputStream = null;
        byte[] buffer = null;
        int readByte = 0;

        try
        {
        	buffer = new byte[BUFFER_SIZE];
            fileOutputStream = new FileOutputStream(desFile);
            bufferOutputStream = new BufferedOutputStream(fileOutputStream);

            while (true)
            {
                readByte = zipInputStream.read(buffer);

                if (readByte == -1)
                {
                    break;
                }

                bufferOutputStream.write(buffer, 0, readByte);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            // The flush must come first because the file stream is closed before the buffered
            // stream that wraps it; without it the buffered tail of the entry would be lost.
            bufferOutputStream.flush();

            if(fileOutputStream != null)
            {
                fileOutputStream.close();
                fileOutputStream = null;
            }

            if(bufferOutputStream != null)
            {
                bufferOutputStream.close();
                bufferOutputStream = null;
            }
        }

        return desFile;
    }

	/**
	 * Receives results for the whole update. After the last version, onSuccess(version, roleId) is
	 * called first, then onProgress with 100 and onSuccess(). onProgress and onFail do nothing
	 * unless overridden.
	 */
	public abstract static class HttpUpdateCallBack
	{
		public abstract void onSuccess(String newVersion, String updatedRolId);

		public abstract void onSuccess();

	    /**
	     * From deliveryProgressInfo, receivedFileSize carries the size of the chunk just read, not
	     * the running total.
	     */
	    public synchronized void onProgress(final int totalFileSize, final int receivedFileSize, final int remainFileSize, final int percentage)
	    {

	    }

	    public void onFail(final String errMsg, final Exception e)
	    {

	    }

	}

	/**
	 * Ones digit of the last reported percentage; starting at -1 makes the first call always
	 * report.
	 */
	static int lastPercentDigit = -1;

	/**
	 * Adds plusSize to the shared received count and reports whenever the percentage reaches 100
	 * or its ones digit differs from the last report. For example, with a total of 200000 bytes,
	 * going from 21000 to 31000 received moves the percentage from 10 to 15 and is reported. A
	 * jump of exactly ten points, such as 12 to 22, keeps the digit and is not reported.
	 */
	public static synchronized void deliveryProgressInfo(final int plusSize)
	{
		totReceivedData = totReceivedData + plusSize;

		int remainFileSize = totalFileSize - totReceivedData;
		// Computed in floating point and then truncated: 21000 / 200000 * 100 = 10.5 becomes 10.
		int percent = (int)((double)totReceivedData / (double)totalFileSize * 100.0f);
		int percentDigit = percent % 10;

		if(percent >= 100)
		{
			httpUpdateCallBack.onProgress(totalFileSize, plusSize, remainFileSize, percent);
			PLog.i("UpdateResource RES", "deliveryProgressInfo total["+totalFileSize+"]" + ", received["+totReceivedData+"]" + ", remain["+remainFileSize+"]" + ", percentage["+percent+"]");
		}
		else if (lastPercentDigit != percentDigit)
		{
			lastPercentDigit = percentDigit;
			httpUpdateCallBack.onProgress(totalFileSize, plusSize, remainFileSize, percent);
			PLog.i("UpdateResource RES", "deliveryProgressInfo total["+totalFileSize+"]" + ", received["+totReceivedData+"]" + ", remain["+remainFileSize+"]" + ", percentage["+percent+"]");
		}
	}

	/**
	 * totalFileSize is the progress denominator: the sum of the declared sizes, or the current
	 * file's content length on an old server.
	 */
	private static int totZipFileSize = 0, totPlainFileSize = 0;
	private static int totalFileSize = 0, totReceivedData = 0;

	/**
	 * Adds to the received count without reporting progress.
	 */
	public static synchronized void addReceivedDataSize(final int plusSize)
	{
		totReceivedData = totReceivedData + plusSize;
	}

	/**
	 * Index of the next version item to start; the version in progress is always at verPos - 1.
	 */
	private static int verPos = 0;
	/**
	 * True when no item declares total_file_size. Each download then resets the denominator to its
	 * own content length and the counter to zero, so the percentage covers only the current file.
	 */
	private static boolean m_bIsOldServer = false;

    /**
     * Starts the download work before returning. With an empty item array nothing is started and
     * no callback is ever called.
     */
    public HttpAppUpdatingManager(JSONObject[] _totalUpdateItems, String _rootDir, String _targetServerName, HttpUpdateCallBack _httpUpdateCallBack, AbstractActivity _callerObject)
	{
		totalUpdateItems = _totalUpdateItems;
		rootDir = _rootDir;
		targetServerName = _targetServerName;

        httpUpdateCallBack = _httpUpdateCallBack;

		callerObject = _callerObject;

		verPos = 0;

		setIsFailAppUpdating(false);

		// 현재서버가 예전서버이면 UPDATE 정보에 패키지파일 각각의 사이즈가 총 몇 바이트인지 정보가 없다
		// 버전별로 받을 모든패키지파일 압축사이즈 총합
		if (_totalUpdateItems.length > 0)
		{
			try
			{
				for (int i = 0; i < totalUpdateItems.length; i++)
				{
					// A missing or null total_file_size adds nothing to the sum.
					if (!totalUpdateItems[i].isNull("total_file_size"))
					{
						totZipFileSize += totalUpdateItems[i].getInt("total_file_size");
					}
				}

				totalFileSize = totZipFileSize;

				if (totalFileSize == 0)
				{
					m_bIsOldServer = true;
				}
			}
			catch (Exception e)
			{

			}

			// Runs even if summing the sizes threw. The post-increment leaves verPos at 1, so
			// checkingDownloadIsDone reads item 0.
			new DownloadResourcePackageThread(totalUpdateItems[verPos++]).start();
		}
	}

	/**
	 * Handles one version: deletes its obsolete files, then launches a DownloadResourcesThread for
	 * each zip listed in "files".
	 */
	private class DownloadResourcePackageThread extends Thread
	{
		JSONObject item;
		private JSONArray resourceFilesByVersion = null;
		private JSONArray removeFilesByVersion = null;

        /**
         * Both keys are required; if either is missing, run fails on first use of the array and
         * reports through processResUpdateError.
         */
        public DownloadResourcePackageThread(JSONObject _item)
        {
        	try 
			{
				item = _item;
				resourceFilesByVersion = item.getJSONArray("files");
				removeFilesByVersion = item.getJSONArray("remove_files");
			}
        	catch (Exception e) 
			{
				
			}
        }

		@SuppressWarnings("unused")
		public void run()
		{
			try 
			{
				for(int i = 0; i < removeFilesByVersion.length(); i++)
				{
					// Both the plain and the ".enc" form are removed, matching the pair unZip
					// keeps. The path is plain concatenation, so rootDir must end with a separator
					// or each name must begin with one.
					FileUtil.removeFile(rootDir + removeFilesByVersion.getString(i).trim());
					FileUtil.removeFile(rootDir + removeFilesByVersion.getString(i).trim() + ".enc");
				}

				runThreadSetting = CommonLibUtil.getVariableFromStorage("RES_UPDATING_IS_RUN_THREAD", callerObject);
				threadPoolSetting = CommonLibUtil.getVariableFromStorage("RES_UPDATING_SET_THREAD_POOL", callerObject);

				// An empty setting or "true" in any case selects the threaded modes; any other
				// value, such as "false" or "no", starts all threads at once without pacing.
				if (TextUtils.isEmpty(runThreadSetting) || Boolean.parseBoolean(runThreadSetting.toLowerCase().trim()) == true)
				{
					Logger.d("IS_RUN_THREAD:"+runThreadSetting);
					Logger.d("IS_THREAD_POOL:"+threadPoolSetting);

					// Pool mode needs a non-empty value other than exactly "false"; a value such
					// as "FALSE" also selects the pool and then falls back to the default size.
					if(TextUtils.isEmpty(threadPoolSetting) || threadPoolSetting.equals("false"))
					{
						for (int j = 0; j < resourceFilesByVersion.length(); j++)
						{
							// The name is the current milliseconds followed by the index, e.g.
							// 5000 and j = 12 give "500012.zip". The index keeps names distinct
							// within one loop.
							String downFileName = Long.toString(Calendar.getInstance().getTimeInMillis()) + j + ".zip";
							new DownloadResourcesThread(resourceFilesByVersion.getJSONObject(j), downFileName).start();
							Thread.sleep(DOWN_THREAD_STARTING_TIME);
						}
					}
					else
					{
						// Default size is twice the processor count, capped at 8: two cores give
						// 4, eight cores give 8. A positive integer setting replaces it; "0",
						// negatives and non-numbers keep the default.
						int coreCount = Math.min(8, Runtime.getRuntime().availableProcessors() * 2);
						int threadCount = coreCount;

						try
						{
							int value = Integer.parseInt(threadPoolSetting);
							if (value > 0) threadCount = value;
						}
						catch (NumberFormatException ignored) { }

						ExecutorService pool = Executors.newFixedThreadPool(threadCount);

						for (int j = 0; j < resourceFilesByVersion.length(); j++)
						{
							String downFileName = Long.toString(Calendar.getInstance().getTimeInMillis()) + j + ".zip";
							DownloadResourcesThread task = new DownloadResourcesThread(resourceFilesByVersion.getJSONObject(j), downFileName);
							// The Thread objects are submitted as Runnables, so their run executes
							// on pool threads and start is never called on them.
							pool.submit(task);
						}

						// Accepts no further tasks but lets queued ones run. This thread waits up
						// to 60 seconds, then shutdownNow interrupts whatever is still running.
						pool.shutdown();

						try
						{
							if (!pool.awaitTermination(60, TimeUnit.SECONDS))
							{
								pool.shutdownNow();
							}
						}
						catch (InterruptedException e)
						{
							pool.shutdownNow();
							Thread.currentThread().interrupt();
						}
					}
				}
				else
				{
					Logger.d("IS_RUN_THREAD:"+runThreadSetting);

					for (int j = 0; j < resourceFilesByVersion.length(); j++)
					{
						String downFileName = Long.toString(Calendar.getInstance().getTimeInMillis()) + j + ".zip";
						new DownloadResourcesThread(resourceFilesByVersion.getJSONObject(j), downFileName).start();
					}
				}

				// A version with no files would never trigger checkingDownloadIsDone from a
				// download thread, so it is marked done and checked here.
				if (resourceFilesByVersion.length() <= 0)
				{
					item.put("done", true);
					checkingDownloadIsDone(item);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				// Any exception above, including JSON errors or an interrupted sleep, ends this
				// version and reports the failure once.
				if (httpUpdateCallBack != null)
				{
					processResUpdateError();
					Log.i("UpdateResource RES", "httpUpdateCallBack.onFail #1");
				}
			}
		}
		
	}
	
	/**
	 * Downloads, verifies and unpacks one zip of a version, then marks its file object done.
	 */
	public class DownloadResourcesThread extends Thread
	{
		private File downFile;
		private JSONObject updateItem;
        private String md5;
        private String downloadUrl;
        /**
         * Set false by an MD5 mismatch or an unzip failure; decides between the error report and
         * the done flag.
         */
        boolean isSuccess = true;
        /**
         * Taken from the Content-Length header, which is -1 when the server does not send one.
         */
        long fileSize =0;

		/**
		 * A missing "md5" or "url" is only logged, leaving the later fields unset.
		 */
		public DownloadResourcesThread(final JSONObject _updateItem, final String _downFileName)
		{
			try 
			{
				md5 = _updateItem.getString("md5").trim();
				downloadUrl = _updateItem.getString("url").trim();
				updateItem = _updateItem;
				downFile = new File(rootDir + _downFileName);
				PLog.i("DownloadResourcesThread", downloadUrl);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * When the network manager's extension takes the download, run does nothing further.
		 * downloadFinish carries out the same verification, unzip and done steps for a file
		 * written elsewhere.
		 */
		public void run()
		{
			if (this.checkExtendResourceUpdate(downloadUrl, downFile, this) == false)
			{
				// Reports the current progress without adding bytes.
				HttpAppUpdatingManager.deliveryProgressInfo(0);

				try
				{
					PLog.i("onProgress", "\ub0b4\ubd80 \ubaa8\ub4c8\uc744 \uc774\uc6a9\ud558\uc5ec \ub2e4\uc6b4\ub85c\ub4dc \ud569\ub2c8\ub2e4.");
					PLog.i("onProgress", "Will download res file[" + downFile.getPath() + "]");

					HttpURLConnection conn = null;
					String location = null;
					int redirects = 0;

					do
					{
						// Each pass drops the previous connection and opens a new one to the
						// current downloadUrl. isRedirect returns the Location to follow, or null
						// when this response is final.
						if (conn != null)
						{
							conn.disconnect();
						}

						if (!TextUtils.isEmpty(threadPoolSetting) && !threadPoolSetting.equals("false"))
						{
							// Resume from the bytes already written to the file
							long startByte = downFile.exists() ? downFile.length() : 0;
							// Resumes by sending the current file length as the Range start, and
							// gets the retrying connection.
							conn = getSafeConnection(downloadUrl, startByte);
						}
						else
						{
							conn = getConnection(downloadUrl);
						}

						if (conn == null)
						{
							throw new IOException("Failed to establish connection");
						}

						location = isRedirect(conn);
						// After the loop downloadUrl holds null, and conn is the final response.
						downloadUrl = location;
						redirects++;

					} while (location != null && redirects < MAX_REDIRECTS);

					if (redirects >= MAX_REDIRECTS)
					{
						throw new IOException("Too many redirects");
					}

					// When a Range is sent, this is the length of the remaining part rather than
					// of the whole file.
					fileSize = conn.getContentLength();

					long rangeStart = 0;
					if (downFile.exists())
					{
						rangeStart = downFile.length();
					}
					else
					{
						rangeStart = 0;
					}

					if (rangeStart > 0 && rangeStart < conn.getContentLength())
					{
						Log.i("Download", "Resuming download from byte: " + rangeStart);
					}

					if (!downFile.getParentFile().exists())
					{
						downFile.getParentFile().mkdirs();
					}

					// Dynamic buffer size based on expected content length
					int contentLength = conn.getContentLength();
					// For example, a length of 3000 gives a 3000-byte buffer, while -1 or 50000
					// gives 10240.
					int bufferSize = (contentLength > 0 && contentLength < BUFFER_SIZE) ? contentLength : BUFFER_SIZE;
					byte[] readData = new byte[bufferSize];

					// Append to any partially downloaded file
					BufferedOutputStream fos = new BufferedOutputStream(new FileOutputStream(downFile, true));
					BufferedInputStream is = new BufferedInputStream(conn.getInputStream());
					int n = 0;

					if (HttpAppUpdatingManager.m_bIsOldServer)
					{
						HttpAppUpdatingManager.totalFileSize = conn.getContentLength();
						HttpAppUpdatingManager.totReceivedData = 0;
					}

					while ((n = is.read(readData, 0, readData.length)) != -1)
					{
						if (HttpAppUpdatingManager.getIsFailAppUpdating())
						{
							// A failure raised by another thread stops this download without a
							// second report; the partial zip stays on disk.
							return;
						}

						fos.write(readData, 0, n);
						HttpAppUpdatingManager.deliveryProgressInfo(n);
					}

					fos.flush();
					fos.close();
					is.close();
					conn.disconnect();

					PLog.d("UpdateResource RES", "server md5: " + md5 + " client md5 : " + MD5Util.getDigest(downFile.getPath()));
					PLog.d("UpdateResource RES", "downFile.getPath(): " + downFile.getPath() + "file size [" + downFile.length() + "]");

					// Fails only when the digest differs and either the size differs from
					// Content-Length or MD5 validation is enabled. With validation off and
					// matching sizes, a digest mismatch is still accepted and unzipped.
					if (!md5.equalsIgnoreCase(MD5Util.getDigest(downFile.getPath()))
							&& (fileSize != downFile.length()
							|| CommonLibHandler.getInstance().getMd5Validation()
					)
					)
					{
						isSuccess = false;
						Logger.e("MD5 CHECK ERROR");
					}
					else
					{
						String path = downFile.getPath();
						// Keeps the trailing slash: "/data/res/500012.zip" becomes "/data/res/",
						// so entries unpack next to the zip.
						String new_path = path.substring(0, path.lastIndexOf('/') + 1);

						if (!unZip(new FileInputStream(downFile), new File(new_path)))
						{
							isSuccess = false;
							Logger.e("UNZIP ERROR");
						}
					}
					// The zip is deleted whether or not verification and unzip succeeded.
					FileUtil.removeFile(downFile.getPath());
			
					if (isSuccess == false)
					{
						processResUpdateError();
						Log.i("UpdateResource RES", "httpUpdateCallBack.onFail #2");
					}
					else
					{
						// This is the same object held in the version's "files" array, so
						// checkingDownloadIsDone sees the flag.
						updateItem.put("done", true);
						checkingDownloadIsDone(updateItem);
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();

					processResUpdateError();
					Log.i("UpdateResource RES", "httpUpdateCallBack.onFail #3");
					try
					{
						// Writes the downloaded file's content to the log as UTF-8 text.
						String downFileDataView = FileIoUtil.readFile(downFile.getAbsolutePath(), "utf-8");
						Logger.e(downFileDataView);
					}
					catch(IOException e1)
					{
						e1.printStackTrace();
					}

				}
			}
		}

		/**
		 * Runs the post-download steps on a file that is already complete, hashing the whole
		 * file's bytes with getMD5Hash. Failures report once through processResUpdateError;
		 * success marks the item done and checks the version.
		 */
		public void downloadFinish()
		{
			try
			{
				PLog.i("DownloadResourcesThread", "downloadFinish()");
				PLog.i("DownloadResourcesThread", downFile.getPath());
				
				if((!md5.toUpperCase().equals(MD5Util.getMD5Hash(FileUtil.readFile(downFile.getPath())).toUpperCase())
                        && (fileSize != downFile.length()
                        ||
                        CommonLibHandler.getInstance().getMd5Validation()
                        )))
				{
					isSuccess = false;
				}
				else
				{
					String path = downFile.getPath();
					String new_path = path.substring(0, path.lastIndexOf('/') + 1);
	
					if (!unZip(new FileInputStream(downFile), new File(new_path)))
					{
						isSuccess = false;
					}
				}
				FileUtil.removeFile(downFile.getPath());
		
				if (isSuccess == false)
				{
					processResUpdateError();
					Log.i("UpdateResource RES", "httpUpdateCallBack.onFail #2");
				}
				else
				{
					updateItem.put("done", true);
					checkingDownloadIsDone(updateItem);
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				
				processResUpdateError();
				Log.i("UpdateResource RES", "httpUpdateCallBack.onFail #3-1");
			}
		}

		// Delegates the download to the network manager's extendResourceFileDownload, if it provides one
		private boolean checkExtendResourceUpdate(final String url, final File file, final DownloadResourcesThread thread)
		{
			// Only a normal return from the invoked method yields true; its return value is just
			// logged. A network manager without the method yields false, and run downloads the
			// file itself.
			boolean valid = false;
			try
			{
				HashMap<String, String> connInfo = CommonLibHandler.getInstance().netConnInfos.get(HttpAppUpdatingManager.this.targetServerName);
				Object netMgr = CommonLibHandler.getInstance().getNetworkManager(connInfo);
				Method extendResourceFileDownload = netMgr.getClass().getMethod("extendResourceFileDownload", new Class[] { String.class, File.class, DownloadResourcesThread.class });
				Object result = extendResourceFileDownload.invoke(netMgr, new Object[] { url, file, thread });
				PLog.i("HttpAppUpdatingManager", "extendResourceFileDownload " + ((result != null) ? result.getClass().getName() : null) + " : " + result);
				valid = true;
			}
			catch(IllegalAccessException e)
			{

			}
			catch(NoSuchMethodException e)
			{

			}
			catch(IllegalArgumentException e)
			{

			}
			catch(InvocationTargetException e)
			{

			}

			return valid;
		}
	}
	
	/**
	 * Synchronized on the manager, so download threads finishing together evaluate completion one
	 * at a time. For example, with three files of which two are done it returns; the third caller
	 * proceeds. A later version is started by post-incrementing verPos.
	 */
	synchronized private void checkingDownloadIsDone(final JSONObject _updateItem)
	{
		try 
		{
			// The decision comes from the "done" flags in the current version's array, not from
			// the parameter.
			JSONArray files = totalUpdateItems[verPos - 1].getJSONArray("files");
			
			for (int i = 0; i < files.length(); i++)
			{
				if (files.getJSONObject(i).isNull("done") || files.getJSONObject(i).getBoolean("done") == false)
				{
					PLog.i("UpdateResource RES", "Resource download is not finished.");
					
					return;
				}
			}
			
			JSONObject versionItem = totalUpdateItems[verPos - 1];
			String verRole = null;
			
			PLog.i("UpdateResource RES", "Resource download is successed!!");
			
			if(versionItem.has("role_id"))
			{
				verRole = versionItem.getString("role_id");
			}

			// With two versions, the first completion starts item 1 and sets verPos to 2; the
			// second completion reaches the final branch.
			if (verPos < totalUpdateItems.length)
			{
				new DownloadResourcePackageThread(totalUpdateItems[verPos++]).start();
			}
			else
			{
				// A missing "version" key throws here, and the catch turns it into an update
				// error.
				httpUpdateCallBack.onSuccess(versionItem.getString("version"), verRole);

				if(httpUpdateCallBack != null)
				{
	                httpUpdateCallBack.onProgress(100, 100, 0, 100);
	                httpUpdateCallBack.onSuccess();

					String isValidResourceUpdateCacheClear;
					isValidResourceUpdateCacheClear = CommonLibUtil.getVariableFromStorage("KEY_RESOURCE_UPDATE_CACHE_CLEAR", callerObject);
					// An absent setting defaults to "true", so the cache is cleared unless storage
					// holds another value.
					if(TextUtils.isEmpty(isValidResourceUpdateCacheClear))
					{
						isValidResourceUpdateCacheClear = "true";
					}
					if(!TextUtils.isEmpty(isValidResourceUpdateCacheClear) && Boolean.valueOf(isValidResourceUpdateCacheClear.toLowerCase()))
					{
						// Deletes files below the context's cache directory; the directories
						// themselves remain.
						clearApplicationCache(callerObject, null);
						if(callerObject instanceof MainActivity)
						{
							final MainActivity activity = (MainActivity) callerObject;
							// WebView methods must run on the UI thread, so the clearing is posted
							// there.
							callerObject.runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										activity.getWebView().clearCache(true);
									} catch (Exception e) {
										e.printStackTrace();
									}
									try {
										activity.getWebView().clearFormData();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
						}
					}
				}
			}
		}
		catch (Exception e)
		{
			processResUpdateError();
			PLog.i("UpdateResource RES", "httpUpdateCallBack.onFail #4");
		}
	}


	/**
	 * Walks the directory recursively, deleting files and keeping directories. Each failure is
	 * logged and the walk continues, so one undeletable file does not stop the rest.
	 */
	private void clearApplicationCache(final Context context, File dir)
	{
		File[] files;
		if(dir == null)
		{
			dir = context.getCacheDir();
		}
		if(dir == null || !dir.exists())
		{
			return;
		}
		files = dir.listFiles();
		if(files == null || files.length == 0)
		{
			return;
		}
		for (File file : files)
		{
			try
			{
				if(file.isDirectory())
				{
					clearApplicationCache(context, file);
				}
				else if(!file.delete())
				{
					Logger.e("Failed to delete file: " + file.getAbsolutePath());
				}
			}
			catch (Exception e)
			{
				Logger.e("Error while deleting file: " + file.getAbsolutePath() + ", " + e);
			}
		}
	}

	/**
	 * Returns the Location for 301, 302 and 307 responses. Any other code, a missing header or an
	 * I/O error returns null, and the caller treats the connection as final. Because
	 * follow-redirects is enabled, a 3xx seen here is one the connection did not follow itself.
	 */
	private String isRedirect(HttpURLConnection conn)
	{
		if (conn == null)
		{
			return null;
		}

		try
		{
			int responseCode = conn.getResponseCode();

			// Check for 301 (Moved Permanently), 302 (Found), 307 (Temporary Redirect)
			if (responseCode == HttpURLConnection.HTTP_MOVED_PERM || responseCode == HttpURLConnection.HTTP_MOVED_TEMP || responseCode == 307)
			{
				// Get the location (redirect URL)
				String location = conn.getHeaderField("Location");
				if (location != null && !location.isEmpty())
				{
					Logger.e("Redirect detected: " + responseCode + " -> " + location);
					return location;
				}
			}
		}
		catch (SocketTimeoutException e)
		{
			Log.e("Redirect", "Timeout while checking redirect: " + e.getMessage());
		}
		catch (EOFException e)
		{
			Log.e("Redirect", "Unexpected end of stream while checking redirect: " + e.getMessage());
		}
		catch (IOException e)
		{
			Log.e("Redirect", "Error while checking redirect: " + e.getMessage());
		}
		catch (Exception e)
		{
			// Handle other unforeseen exceptions
		}

		return null;  // No redirect found or error
	}

	/**
	 * Opens a plain GET without Range or retries and connects before returning; redirects are
	 * checked afterwards by isRedirect.
	 */
	private HttpURLConnection getConnection(String spec) throws IOException
	{
		// Set automatic follow redirects at global level
		HttpURLConnection.setFollowRedirects(true);
		HttpsURLConnection.setFollowRedirects(true);

		URL url = new URL(spec);
		HttpURLConnection conn;
		if (url.getProtocol().toLowerCase().equals("https"))
		{
			// The default SSL socket factory is replaced before openConnection, so this new
			// connection picks up the custom trust manager.
			trustAllHosts();
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();

	    	// The custom verifier is installed only when a host name is configured and this URL's
	    	// host matches it. It then accepts any host isOpenSSLHostName approves, and every
	    	// other URL keeps the default verifier.
	    	if (!TextUtils.isEmpty(CommonLibHandler.getInstance().getOpenSSLHostName()))
	    	{
				if (CommonLibHandler.getInstance().isOpenSSLHostName(url.getHost()))
				{
		    		https.setHostnameVerifier(new HostnameVerifier()
	    			{
						@Override
						public boolean verify(String hostname, SSLSession session)
						{
							return CommonLibHandler.getInstance().isOpenSSLHostName(hostname);
						}
					});
				}
	    	}

			conn = https;
		}
		else
		{
			conn = (HttpURLConnection) url.openConnection();
		}



		conn.setRequestMethod("GET");
		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setDoInput(true);
		conn.setDoOutput(false);

		conn.connect();

		return conn;
	}

	/**
	 * Tries up to MAX_RETRIES connections with a Range from startByte. A 200 or 206 is returned,
	 * and so is any other code that raises no exception, so the redirect loop still sees a 3xx.
	 * Between attempts it sleeps 2 s, then 3 s; the 16 s cap is never reached with three attempts.
	 * After the last failed attempt it reports the update error and throws.
	 */
	private HttpURLConnection getSafeConnection(String urlString, long startByte) throws IOException
	{
		int attempts = 0;
		long delay = 2000; // initial backoff of 2 sec

		while (attempts < MAX_RETRIES)
		{
			try
			{
				HttpURLConnection conn = getConnection(urlString, startByte);
				int status = conn.getResponseCode();

				// 200: full content, 206: partial content (Range request)
				if (status == HttpURLConnection.HTTP_OK || status == HttpURLConnection.HTTP_PARTIAL)
				{
					return conn;
				}

				if (status >= 500 && status < 600)
				{
					throw new IOException("Server error: " + status);
				}

				if (status == HttpURLConnection.HTTP_FORBIDDEN || status == HttpURLConnection.HTTP_NOT_FOUND)
				{
					Log.e("Download", "Non-retriable error (403/404) at attempt " + (attempts + 1) + " for URL: " + urlString);
					throw new IOException("Non-retriable error: " + status);
				}

				Log.e("Download", "Unexpected HTTP response: " + status);
				return conn;
			}
			catch (SocketTimeoutException | EOFException e)
			{
				Log.e("Download", "Timeout or EOF error. Retrying... Attempt: " + (attempts + 1), e);
			}
			catch (IOException e)
			{
				Log.e("Download", "Network error. Retrying... Attempt: " + (attempts + 1), e);
			}

			attempts++;

			if (attempts < MAX_RETRIES)
			{
				try
				{
					Thread.sleep(delay);

					// Exponential backoff
					delay = (long) (delay * 1.5);
					delay = Math.min(delay, 16000); // capped at 16 sec
				}
				catch (InterruptedException ie)
				{
					Thread.currentThread().interrupt();
					throw new IOException("Thread interrupted during backoff", ie);
				}
			}
			else
			{
				Log.e("Download", "Max retry attempts reached. Calling processResUpdateError().");
				processResUpdateError();
				throw new IOException("Max retry attempts reached: " + MAX_RETRIES);
			}
		}

		return null;
	}


	/**
	 * Same as the other overload, but sends "Connection: close" and, for startByte 4096, the
	 * header "Range: bytes=4096-".
	 */
	private HttpURLConnection getConnection(String spec, long startByte) throws IOException
	{
		// Set automatic follow redirects at global level
		HttpURLConnection.setFollowRedirects(true);
		HttpsURLConnection.setFollowRedirects(true); // Enable redirects for HTTPS as well

		URL url = new URL(spec);
		HttpURLConnection conn;
		if (url.getProtocol().toLowerCase().equals("https"))
		{
			trustAllHosts();
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();

	    	if (!TextUtils.isEmpty(CommonLibHandler.getInstance().getOpenSSLHostName()))
	    	{
				if (CommonLibHandler.getInstance().isOpenSSLHostName(url.getHost()))
				{
		    		https.setHostnameVerifier(new HostnameVerifier()
	    			{
						@Override
						public boolean verify(String hostname, SSLSession session)
						{
							return CommonLibHandler.getInstance().isOpenSSLHostName(hostname);
						}
					});
				}
	    	}

			conn = https;
		}
		else
		{
			conn = (HttpURLConnection) url.openConnection();
		}


		conn.setRequestMethod("GET");

		conn.setConnectTimeout(CONNECTION_TIMEOUT);
		conn.setReadTimeout(READ_TIMEOUT);
		conn.setRequestProperty("Connection", "close");

		// Request only the remaining bytes when resuming
		if (startByte > 0)
		{
			conn.setRequestProperty("Range", "bytes=" + startByte + "-");
			Log.i("getConnection", "Resuming download from byte: " + startByte);
		}

		conn.setDoInput(true);
		conn.setDoOutput(false);

		conn.connect();

		return conn;
	}
	
	/**
	 * Only the first caller flips the flag and calls onFail; later calls do nothing. It needs the
	 * callback set by the constructor.
	 */
	public static void processResUpdateError()
	{
		if (HttpAppUpdatingManager.isFailAppUpdating == false)
		{
			HttpAppUpdatingManager.isFailAppUpdating = true;
			httpUpdateCallBack.onFail("UPDATE_RESOURCE_ERROR", null);
		}
	}
	
	/**
	 * Builds a trust manager that checks each certificate's validity dates and then defers to the
	 * platform's default trust manager. When g_bIsSelfCertificated is set, both checks are skipped
	 * and any chain is accepted. The result becomes the process-wide default SSL socket factory,
	 * affecting every HttpsURLConnection created afterwards.
	 */
	private static void trustAllHosts()
	{
		X509TrustManager systemTrustManager = null;
		try
		{
			TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A null KeyStore makes the factory use the platform's system CA store.
			factory.init((KeyStore) null);
			for (TrustManager manager : factory.getTrustManagers())
			{
				if (manager instanceof X509TrustManager)
				{
					systemTrustManager = (X509TrustManager) manager;
					break;
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Final copy for the anonymous class. It is null if the lookup failed, and then every
		// server chain is refused outside self-certificated mode.
		final X509TrustManager defaultTrustManager = systemTrustManager;

        TrustManager[] trustAllCerts = new TrustManager[] 
        {
    		new X509TrustManager()
        	{
				public X509Certificate[] getAcceptedIssuers()
				{
					return new X509Certificate[0];
				}
			
			public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException
			{
                try
                {
					for(X509Certificate cert : chain) {
						if (CommonLibHandler.getInstance().g_bIsSelfCertificated)
							continue;

						// Checks against the current time: an expired certificate becomes
						// "Certificate not valid or trusted.", and a not-yet-valid one keeps its
						// own message.
						cert.checkValidity();
					}
                } 
                catch (CertificateExpiredException e)
                {
                	throw new CertificateException("Certificate not valid or trusted.");
                } 
                catch (CertificateNotYetValidException e)
                {
                    throw new CertificateException(e.getMessage());
                }
            }

			public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException
			{
				try {
					for(X509Certificate cert : chain) {
						if (CommonLibHandler.getInstance().g_bIsSelfCertificated)
							continue;

						cert.checkValidity();
					}
				}
				catch (CertificateExpiredException e)
				{
					throw new CertificateException("Certificate not valid or trusted.");
				}
				catch (CertificateNotYetValidException e)
				{
					throw new CertificateException(e.getMessage());
				}

				// Self-certificated servers skip the platform chain verification
				if (!CommonLibHandler.getInstance().g_bIsSelfCertificated)
				{
					if (defaultTrustManager == null)
					{
						throw new CertificateException("Certificate not valid or trusted.");
					}
					defaultTrustManager.checkServerTrusted(chain, authType);
				}
			}
        }};
    	
 
        try 
        {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Null key managers mean no client certificate is offered.
            sc.init(null, trustAllCerts, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        }
        catch (Exception e) 
        {
        	e.printStackTrace();
        } 
    }
}
