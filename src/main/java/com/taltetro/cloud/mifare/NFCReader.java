/*
 * Reads, issues and erases member numbers stored on MIFARE Classic cards through Android's
 * MifareClassic API, and shows each outcome to the user as a Toast. init checks the device's NFC
 * adapter. connectedCard binds the shared mifareClassic field to a scanned Tag and connects it,
 * and readCardNumber, generateCard and recyle all dereference that field, so they only work after
 * connectedCard succeeds. Each card operation authenticates sector 2 with key A, taken from the
 * stored setting RFRWPASS or from the all-FF fallback. It then reads or writes the sector's first
 * block and, when issuing or erasing, its trailer block.
 */
package com.taltetro.cloud.mifare;

import android.content.Context;
import android.content.DialogInterface;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.taltetro.cloud.pos.R;
import com.taltetro.cloud.pos.cards.Utility;
import com.taltetro.cloud.pos.util.CloudUtil;
import com.taltetro.cloud.pos.util.ShowAlertMessage;

import java.io.IOException;

public class NFCReader
{
	/**
	 * NFC可用且已打开
	 */
	public static final int OK = 1;

	/**
	 * NFC的功能没有打开
	 */
	public static final int NOTOPENNFC = 2;

	/**
	 * 没有NFC功能的设备
	 */
	public static final int NONFC = 0;

	private static final String TAG = "NFCReader";

	private Context mContext;
	private NfcAdapter nfcAdapter;
	private MifareClassic mifareClassic;
	/**
	 * Sector that holds the member data; on MIFARE Classic, sectorToBlock(2) is block 8, and its
	 * trailer, which holds the keys and access bits, is block 8 + 3 = 11.
	 */
	public int sector = 2;
	private byte[] emptyBytes = new byte[] {};
	/**
	 * Trailer that recyle writes back; it is the same string generateCard builds when the key
	 * falls back to FFFFFFFFFFFF, so erasing a card restores the default key A.
	 */
	byte[] defautKEYblock = Utility.Str2Bcd("FFFFFFFFFFFFFF078069FFFFFFFFFFFF");

	/**
	 * Compared with the hex of the data block before issuing: an all-zero block or the sixteen
	 * 0x20 bytes that recyle writes through addSpaceData(" ") both count as blank.
	 */
	String emptydata = "00000000000000000000000000000000";
	String emptydata2 = "20202020202020202020202020202020";

	public NFCReader(Context mContext)
	{
		this.mContext = mContext;
	}

	private int initNFC()
	{
		nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
		if (nfcAdapter == null)
		{
			return NONFC;
		}
		else
		{
			if ((nfcAdapter != null) && (!nfcAdapter.isEnabled()))
			{
				return NOTOPENNFC;
			}
		}
		return OK;
	}

	/**
	 * Returns "1" when NFC is present and enabled; otherwise it returns the same message it shows
	 * in the Toast, so callers must compare the result against "1".
	 */
	public String init()
	{
		int iType = initNFC();
		String msg = "1";
		if (iType == NONFC)
		{
			msg = "该设备没有NFC功能，请手动输入手机号/会员号";
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
		else if (iType == NOTOPENNFC)
		{
			msg = "NFC功能未打开，请在系统设置中启用";
			Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
		}
		return msg;
	}

	public void recyle()
	{
		// Sixteen spaces, which readCardNumber later trims to "" and generateCard accepts as a
		// blank block.
		final byte[] bData = addSpaceData(" ").getBytes();

		ShowAlertMessage.showOkeyDialog(mContext, R.string.tip_recycle_member_card_msg,
				2, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{
							// Erasing accepts either the configured key or KEY_DEFAULT, so a card
							// can only be wiped when one of the two matches.
							String btKey = getPassword();
							boolean btpwdANewAuth = false;
							if (verifyPinMemorySend(btKey))
							{

								Log.i(TAG, "++++++++++++++++抹卡");
								// The data block is cleared before the trailer, while the sector
								// is still authenticated with the key that verifyPinMemorySend
								// accepted.
								int bIndex = mifareClassic.sectorToBlock(sector);
								mifareClassic.writeBlock(bIndex, bData);
								mifareClassic.writeBlock(bIndex + 3, defautKEYblock);
								try
								{
									Log.i(TAG, "isConnected = " + mifareClassic.isConnected());
									// Re-authenticating with KEY_DEFAULT shows whether the new
									// trailer took effect; success is reported only in that case.
									btpwdANewAuth = mifareClassic.authenticateSectorWithKeyA(sector,
											MifareClassic.KEY_DEFAULT);
									Log.i(TAG, "++++++++++++++++btpwdANewAuth=" + btpwdANewAuth);
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}

								if (btpwdANewAuth)
								{
									Toast.makeText(mContext, "抹卡成功", Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(mContext, "抹卡失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
							Toast.makeText(mContext, "抹卡失败", Toast.LENGTH_LONG).show();
						}
					}
				}, true);
	}

	/**
	 * Returns whatever RFRWPASS holds, possibly empty; both verify methods replace any value that
	 * is not exactly 12 characters long with FFFFFFFFFFFF.
	 */
	private String getPassword()
	{
		CloudUtil mCloudUtil = new CloudUtil(mContext);
		String btKey = mCloudUtil.GetUserData("RFRWPASS");
		return btKey;
	}

	/**
	 * Authenticates for reading. Unlike verifyPinMemorySend, success with KEY_DEFAULT still
	 * returns false, and the user is told the card carries the default key rather than the
	 * configured one and must be issued. Example: RFRWPASS "abc" has length 3, so the key becomes
	 * FFFFFFFFFFFF, and a blank card then passes at the first attempt.
	 */
	private boolean verifyPinMemory(String btKey)
	{

		byte[] keyBytes;
		boolean btpwdA = false;
		if (TextUtils.isEmpty(btKey) || btKey.length() != 12)
		{
			btKey = "FFFFFFFFFFFF";
		}
		keyBytes = Utility.Str2Bcd(btKey);
		try
		{
			btpwdA = mifareClassic.authenticateSectorWithKeyA(sector, keyBytes);
			Log.e(TAG, "---------------------authKeyA" + "=" + btpwdA);
			if (!btpwdA)
			{
				// 默认密码能认证时仍视为失败，需重新发卡
				boolean defaultAuth = mifareClassic.authenticateSectorWithKeyA(sector, MifareClassic.KEY_DEFAULT);
				Log.e(TAG, "---------------------authKeyA" + "="
						+ "KEY_DEFAULT" + defaultAuth);
				if (defaultAuth)
				{
					Toast.makeText(mContext, "此卡为默认密码与后台修改密码不一致，请发卡", Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
				}
				// Returns false here even when the default key authenticated, so the Toast below
				// the try is reached only after an IOException.
				return btpwdA;
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (!btpwdA)
		{
			Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
		}

		return btpwdA;
	}

	/**
	 * Authenticates for writing: the configured key is tried first and KEY_DEFAULT second, so both
	 * blank cards and cards already issued with the configured key pass; an IOException leaves the
	 * result false.
	 */
	private boolean verifyPinMemorySend(String btKey)
	{
		byte[] keyBytes;
		boolean btpwdA = false;
		if (TextUtils.isEmpty(btKey) || btKey.length() != 12)
		{
			btKey = "FFFFFFFFFFFF";
		}
		keyBytes = Utility.Str2Bcd(btKey);
		try
		{
			btpwdA = mifareClassic.authenticateSectorWithKeyA(sector, keyBytes);
			Log.e(TAG, "---------------------authKeyA" + "=" + btpwdA);
			if (!btpwdA)
			{
				btpwdA = mifareClassic.authenticateSectorWithKeyA(sector,
						MifareClassic.KEY_DEFAULT);
				Log.e(TAG, "---------------------authKeyA" + "="
						+ "KEY_DEFAULT" + btpwdA);
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if (!btpwdA)
		{
			Toast.makeText(mContext, "密码错误", Toast.LENGTH_SHORT).show();
		}
		return btpwdA;
	}

	/**
	 * Issues a card. After the user presents it, the handler checks the key, refuses a non-blank
	 * data block, writes userID padded by addSpaceData, rewrites the trailer so key A becomes the
	 * configured key, and re-authenticates with that key. userID must encode to exactly 16 bytes,
	 * because writeBlock accepts only full blocks.
	 */
	public void generateCard(String userID)
	{
		final byte[] bData = addSpaceData(userID).getBytes();

		ShowAlertMessage.ShowAlertDialogOneBtn(mContext,
				mContext.getString(R.string.putKycard),
				new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						try
						{

							String btKey = getPassword();

							if ("000000000000".equals(btKey))
							{
								Toast.makeText(mContext, "密码12个0会损坏卡片，请改密码！", Toast.LENGTH_LONG)
										.show();
								return;
							}

							if (verifyPinMemorySend(btKey))
							{
								int bIndex = mifareClassic.sectorToBlock(sector);
								String readsectorbefore = Utility.bytesToHexString(mifareClassic
										.readBlock(bIndex));

								// Refusing a non-blank block keeps an existing member number from
								// being overwritten; recyle must run first.
								if (emptydata.equals(readsectorbefore)
										| emptydata2.equals(readsectorbefore))
								{
									;
								}
								else
								{
									Toast.makeText(mContext, "卡内有数据，请抹卡后发卡", Toast.LENGTH_LONG)
											.show();
									return;
								}

								mifareClassic.writeBlock(bIndex, bData);

								boolean btpwdA = false;

								// The fallback is repeated here because verifyPinMemorySend
								// changed only its own copy of btKey, and the trailer must carry
								// the key that the check below uses.
								if (TextUtils.isEmpty(btKey) || btKey.length() != 12)
								{
									btKey = "FFFFFFFFFFFF";
								}
								Log.i(TAG, "++++++++++++++++发卡");
								// 新密钥A + 访问控制位 + 默认密钥B
								String newBtKey = btKey + "FF078069FFFFFFFFFFFF";
								byte[] newKEYblock = Utility.Str2Bcd(newBtKey);

								mifareClassic.writeBlock(bIndex + 3, newKEYblock);
								try
								{
									// Issuing counts as successful only if the new key now
									// authenticates the sector.
									byte[] newBtKeyBytes = Utility.Str2Bcd(btKey);
									Log.i(TAG, "isConnected = " + mifareClassic.isConnected());
									btpwdA = mifareClassic
											.authenticateSectorWithKeyA(sector, newBtKeyBytes);
									Log.i(TAG, "++++++++++++++++btpwdANewAuth=" + btpwdA);
								}
								catch (IOException e)
								{
									e.printStackTrace();
								}

								if (btpwdA)
								{
									Toast.makeText(mContext, "发卡成功", Toast.LENGTH_SHORT).show();
								}
								else
								{
									Toast.makeText(mContext, "发卡失败", Toast.LENGTH_SHORT).show();
								}
							}
						}
						catch (IOException e)
						{
							e.printStackTrace();
							Log.e(TAG, "-----发卡失败-----" + e.getMessage());
							Toast.makeText(mContext, "发卡失败", Toast.LENGTH_SHORT).show();
						}

					}
				}, true);
	}

	/**
	 * Pads with spaces to at least 16 characters and leaves a longer source unchanged. Example:
	 * "12345" gains 11 spaces, giving 16 characters.
	 */
	public String addSpaceData(String source)
	{
		String data;
		StringBuilder strBuilder = new StringBuilder();
		strBuilder.append(source);
		if (source.length() < 16)
		{
			int lenght = 16 - source.length();
			for (int i = 0; i < lenght; i++)
			{
				strBuilder.append(" ");
			}
		}
		data = strBuilder.toString();
		return data;
	}

	/**
	 * Returns false on a null tag, leaving the field as it was; on a tag that MifareClassic.get
	 * rejects, setting the field to null; or on a failed connect.
	 */
	public boolean connectedCard(Tag tag)
	{
		if (tag == null)
		{
			Toast.makeText(mContext, "请重新放卡", Toast.LENGTH_SHORT).show();
			return false;
		}
		else
		{
			mifareClassic = MifareClassic.get(tag);
			if (mifareClassic == null)
			{
				Toast.makeText(mContext, "连接失败，请重新刷卡", Toast.LENGTH_SHORT).show();
				return false;
			}
			try
			{
				// Closing first resets any connection this object still holds before it connects
				// again.
				mifareClassic.close();
				mifareClassic.connect();
			}
			catch (IOException e1)
			{
				e1.printStackTrace();
				return false;
			}

			if (!mifareClassic.isConnected())
			{
				Toast.makeText(mContext, "连接失败，请重新刷卡", Toast.LENGTH_SHORT).show();
				return false;
			}
		}
		return true;
	}

	/**
	 * Returns false before any connectedCard call, and also after a call that set the field to
	 * null.
	 */
	public boolean isConnected()
	{
		if (mifareClassic == null)
		{
			return false;
		}

		if (mifareClassic.getTag() == null)
		{
			return false;
		}

		return mifareClassic.isConnected();
	}

	/**
	 * Returns the trimmed data block: null if authentication failed or an IOException occurred,
	 * and "" for a blank card. trim drops both the padding spaces and zero bytes, so an all-zero
	 * block also reads as "".
	 */
	public String readCardNumber()
	{
		String str = null;
		try
		{
			String btKey = getPassword();
			if (verifyPinMemory(btKey))
			{
				int bIndex = mifareClassic.sectorToBlock(sector);
				byte[] blockBytes = mifareClassic.readBlock(bIndex);
				// All 16 bytes are decoded with the platform default charset; example: "12345"
				// followed by 11 spaces trims to "12345".
				str = new String(blockBytes, 0, blockBytes.length).trim();
				Log.i(TAG, "--------------str=" + str + "------");
				if (TextUtils.isEmpty(str))
				{
					Toast.makeText(mContext, "此卡为空卡,请先发卡", Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * An IOException is swallowed; the field keeps its reference, and isConnected then reports the
	 * result of mifareClassic.isConnected().
	 */
	public void close()
	{
		if (mifareClassic != null)
		{
			try
			{
				mifareClassic.close();
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
		}
	}
}
