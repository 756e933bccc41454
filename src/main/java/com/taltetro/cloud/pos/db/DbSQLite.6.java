package com.taltetro.cloud.pos.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.taltetro.cloud.pos.ApplicationExt;
import com.taltetro.cloud.pos.ModelPosDisplay;
import com.taltetro.cloud.pos.posmain.model.CardItem;
import com.taltetro.cloud.pos.util.Constant;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class DbSQLite
{

    private static ApplicationExt mAppcts;
    private static SQLiteDatabase mDb;

    //更新电子屏显示参数
    public static void updatePosDisplay(ModelPosDisplay model)
    {
        StringBuilder sb = new StringBuilder();
        sb.append("INSERT INTO PosDisplaies(Id,Factory,");
        sb.append("Name,Model,Language,Lines,Length,Charset,Baudrate,Parity,Databit,Stopbit,FlagDTR,FlagRTS,");
        sb.append("InitCmd,Line1Before,Line1Display,Line1After,Line2Before,Line2Display,Line2After,");
        sb.append("Line3Before,Line3Display,Line3After,");
        sb.append("LightDisplay,LightBlack,LightPrice,LightTotal,LightPaid,LightChange,");
        sb.append("SoundFunc,SoundCmd1,SoundCmd2,SoundCmd3)");
        sb.append(" VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

        String sql = sb.toString();

        Object[] objs = new Object[]
        {
            model.Id,
            model.Factory,
            model.Name,
            model.Model,
            model.Language,
            model.Lines,
            model.Length,
            model.Charset,
            model.Baudrate,
            model.Parity,
            model.Databit,
            model.Stopbit,
            model.FlagDTR,
            model.FlagRTS,
            model.InitCmd,
            model.Line1Before,
            model.Line1Display,
            model.Line1After,
            model.Line2Before,
            model.Line2Display,
            model.Line2After,
            model.Line3Before,
            model.Line3Display,
            model.Line3After,
            model.LightDisplay,
            model.LightBlack,
            model.LightPrice,
            model.LightTotal,
            model.LightPaid,
            model.LightChange,
            model.SoundFunc,
            model.SoundCmd1,
            model.SoundCmd2,
            model.SoundCmd3
        };

        try
        {
            open();
            mDb.execSQL("DELETE FROM PosDisplaies");
            if (!TextUtils.isEmpty(model.Factory) && !TextUtils.isEmpty(model.Name))
            {
                mDb.execSQL(sql, objs);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
            close();
        }
    }

    public static ModelPosDisplay getPosDisplay()
    {
        Cursor cur = null;
        ModelPosDisplay model = null;
        try
        {
            open();
            cur = mDb.rawQuery("SELECT * FROM PosDisplaies ", null);
        } catch (Exception e)
        {
            e.printStackTrace();
            close();
            return null;
        }
        if (cur != null && cur.moveToNext())
        {
            model = new ModelPosDisplay(cur);
        }
        if (null != cur && !cur.isClosed())
        {
            cur.close();
        }
        return model;
    }


    public static String getUserPwd(String usercode)
    {
        String rs = "";
        Cursor c = null;
        try
        {
            open();
            c = mDb.rawQuery("select  Pwd from Operators where  Code =?",
                    new String[]
                    { usercode });
            if (c.moveToNext())
            {
                rs = c.getString(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
            {
                c.close();
            }
            close();
        }
        return rs;
    }

    /**
     * 获取当前时间
     * @return
     */
    public static String getCurrentTime() {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd:HHmm");
        Date date = new Date();
        return formatter.format(date);
    }

    /**
     * 获取当前星期（0为星期日）
     * @return
     */
    public static int getDay() {
        Date date = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return cal.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * 获取商品特价
     * @param itemId 商品ID
     * @param MemberCategoryId 会员类型Id
     * @return
     */
    public static String GetPromotionMinSpecPrice(long itemId, long MemberCategoryId)
    {
        String currTime = getCurrentTime();
        String[] time =  currTime.split("\\:");
        int dayOfWeek = getDay();
        String[] params = new String[]
        {
                String.valueOf(mAppcts.TenantId),
                String.valueOf(mAppcts.BranchId),
                Constant.price,
                MemberCategoryId+"",
                MemberCategoryId+"",
                MemberCategoryId+"",
                time[0],
                (1 << dayOfWeek)+"",
                time[1],
                itemId +""
        };
        String rs = "";
        Cursor c = null;
        try
        {
            open();
            c = mDb
                    .rawQuery(
                            "select Min(SpecialPrice) from Promotion where TenantId = ? and BranchId = ? and ModeType = ? and (MemberCategoryId = -1 or (MemberCategoryId = -2 and 0 = ?) or (MemberCategoryId = 0 and 0 != ?) or (MemberCategoryId > 0 and MemberCategoryId = ?)) and (? between BeginDate and EndDate) and ((? & [Week]) != 0)and ((BeginTime = 0 and EndTime = 0) or (? between BeginTime and EndTime)) and ItemId = ?",
                            params);
            while (c.moveToNext())
            {
                rs = c.getString(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
            {
                c.close();
            }
            close();
        }
        return rs;
    }

    public static synchronized void addPromotion(Promotion promotion) throws Exception
    {
        try
        {
            open();

            Object[] params = new Object[]
            {
                    promotion.Id,
                    promotion.TenantId,
                    promotion.BranchId,
                    promotion.ModeType,
                    promotion.ItemId,
                    promotion.ItemCode,
                    promotion.ItemName,
                    promotion.MemberCategoryId,
                    promotion.OrignalPrice,
                    promotion.SpecialPrice,
                    promotion.Discount,
                    promotion.BeginDate,
                    promotion.EndDate,
                    promotion.BeginTime,
                    promotion.EndTime,
                    promotion.Week
            };

            mDb.execSQL(
                    "insert into Promotion(Id,TenantId,"
                            + "BranchId,ModeType,ItemId,ItemCode,"
                            + "ItemName,MemberCategoryId,OrignalPrice,"
                            + "SpecialPrice,Discount,BeginDate,EndDate,"
                            + "BeginTime,EndTime,Week) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                    params);
        } finally
        {
            close();
        }
    }

    public static synchronized void updatePromotion(Promotion promotion) throws Exception
    {
        try
        {
            open();

            Object[] params = new Object[]
            {
                    promotion.TenantId,
                    promotion.BranchId,
                    promotion.ModeType,
                    promotion.ItemId,
                    promotion.ItemCode,
                    promotion.ItemName,
                    promotion.MemberCategoryId,
                    promotion.OrignalPrice,
                    promotion.SpecialPrice,
                    promotion.Discount,
                    promotion.BeginDate,
                    promotion.EndDate,
                    promotion.BeginTime,
                    promotion.EndTime,
                    promotion.Week,
                    promotion.Id
            };

            mDb.execSQL(
                    "update  Promotion set TenantId=?,"
                            + "BranchId=?,ModeType=?,ItemId=?,ItemCode=?,"
                            + "ItemName=?,MemberCategoryId=?,OrignalPrice=?,"
                            + "SpecialPrice=?,Discount=?,BeginDate=?,EndDate=?,"
                            + "BeginTime=?,EndTime=?,Week=? where Id = ?",
                    params);
        } finally
        {
            close();
        }
    }

    /**
     * 删除促销方案
     * @param model
     * @throws Exception
     */
    public static synchronized void deletePromotion(Promotion model) throws Exception
    {
        try
        {
            open();
            Object[] params = new Object[]
            { model.Id };

            mDb.execSQL("Delete from Promotion where id=?", params);
        } finally
        {
            close();
        }
    }

    /**
     * 获取商品促销折扣
     * @param itemId 商品ID
     * @param MemberCategoryId 会员类型Id
     * @return
     */
    public static String GetPromotionMinSpecDiscount(long itemId, long MemberCategoryId)
    {
        String currTime = getCurrentTime();
        String[] time =  currTime.split("\\:");
        int dayOfWeek = getDay();
        String[] params = new String[]
                {
                        String.valueOf(mAppcts.TenantId),
                        String.valueOf(mAppcts.BranchId),
                        Constant.discount,
                        MemberCategoryId+"",
                        MemberCategoryId+"",
                        MemberCategoryId+"",
                        time[0],
                        (1 << dayOfWeek)+"",
                        time[1],
                        itemId +""
                };
        int rate = 0;
        Cursor c = null;
        try
        {
            open();
            c = mDb
                    .rawQuery(
                            "select Min(Discount) from Promotion where TenantId = ? and BranchId = ? and ModeType = ? and (MemberCategoryId = -1 or (MemberCategoryId = -2 and 0 = ?) or (MemberCategoryId = 0 and 0 != ?) or (MemberCategoryId > 0 and MemberCategoryId = ?)) and (? between BeginDate and EndDate) and ((? & [Week]) != 0)and ((BeginTime = 0 and EndTime = 0) or (? between BeginTime and EndTime)) and ItemId = ?",
                            params);
            while (c.moveToNext())
            {
                rate = c.getInt(0);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
            {
                c.close();
            }
            close();
        }
        if (rate == 0)
        {
            return null;
        } else
        {
            return rate + "";
        }
    }

    public static Boolean hasExisted(String id, int type)
    {
        String sql = "";
        if (type == 1)
        {
            sql = "select * from Items where Id = ?";
        } else if (type == 2)
        {
            sql = "select * from Promotion where Id = ?";
        } else if (type == 3)
        {
            sql = "select * from ItemMultcodes where Id = ?";
        } else if (type == 4)
        {
            sql = "select * from Categories where Id = ?";
        }
        String[] idstr = new String[]
        { id };
        Boolean rs = false;
        Cursor c = null;
        try
        {
            open();
            c = mDb.rawQuery(sql, idstr);
            while (c.moveToNext())
            {
                rs = true;
                break;
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        } finally
        {
            if (c != null)
            {
                c.close();
            }
            close();
        }
        return rs;
    }

    /**
     * 根据类别获得可销售的商品
     */
    public static ArrayList<ItemDisplay> queryAllItemByCategoryId(long categoryId,
            ArrayList<ItemDisplay> itemLst) throws Exception
    {
        itemLst.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select Code from Categories where Id = ?",
                    new String[]
                    { String.valueOf(categoryId) });
            String code = "";
            if (cur.moveToNext())
            {
                code = cur.getString(0);
            }
            cur.close();

            Log.v("商品类别Code", code);

            if (code.length() == 0)
            {
                return null;
            }
            code = code.trim() + "%";
            cur = mDb
                    .rawQuery(
                            "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,BarcodeKey,ProductionDate,ValidityDays from Items a where a.TenantId = ?"
                                    + "and exists(select 1 from Categories b where b.TenantId = a.TenantId and b.Id = a.CategoryId and b.Code like ?) and"
                                    + " (a.Status != '" + EnumItemStatus.ELIMINATED.getValue()
                                    + "' and a.Status != '" + EnumItemStatus.STOPSALE.getValue() + "')"
                                    + " and a.Code != '99999999' "
                                    + " order by Code asc",
                            new String[]
                            { String.valueOf(mAppcts.TenantId), code });
            while (cur.moveToNext())
            {
                ItemDisplay model = new ItemDisplay();

                model.ItemId = cur.getLong(0);
                model.ItemCode = cur.getString(1);
                model.ItemName = cur.getString(2);
                model.Specification = cur.getString(3);
                model.UnitName = cur.getString(4);
                model.SalePrice = cur.getDouble(5);
                model.VipPrice = cur.getDouble(6);
                model.ShortName = cur.getString(7);
                model.Mnemonic = cur.getString(8);
                model.PurcPrice = cur.getDouble(9);
                model.PackFactor = cur.getDouble(10);
                model.UnitId = cur.getLong(11);
                model.Status = EnumItemStatus.getEnum(cur.getString(12));
                model.IsStock = cur.getString(13);
                model.BarcodeKey = cur.getString(14);
                model.ProductionDate = cur.getString(15);
                model.ValidityDays = cur.getInt(16);

                itemLst.add(model);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
        return itemLst;
    }


    /**
     * 根据类别获得可销售的商品，模式为条码的商品
     */
    public static void queryItemByCategoryId_Barcode(long categoryId,
                                              ArrayList<ItemDisplay> itemLst) throws Exception
    {
        itemLst.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select Code from Categories where Id = ?",
                    new String[]
                            { String.valueOf(categoryId) });
            String code = "";
            if (cur.moveToNext())
            {
                code = cur.getString(0);
            }
            cur.close();

            Log.v("商品类别Code", code);

            if (code.length() == 0)
            {
                return ;
            }
            code = code.trim() + "%";
            cur = mDb
                    .rawQuery(
                            "select a.Id,a.Code,a.Name,a.Specification,a.UnitName,a.SalePrice,a.VipPrice,a.ShortName,a.Mnemonic,a.PurcPrice,a.PackFactor,a.UnitId,a.Status,a.IsStock,BarcodeKey,ProductionDate from Items a where a.TenantId = ? and a.MeasureFlag = ?"
                                    + "and exists(select 1 from Categories b where b.TenantId = a.TenantId and b.Id = a.CategoryId and b.Code like ?) and"
                                    + " (a.Status != '" + EnumItemStatus.ELIMINATED.getValue()
                                    + "' and a.Status != '" + EnumItemStatus.STOPSALE.getValue() + "')"
                                    + " and a.Code != '99999999' "
                                    + " order by Code asc",
                            new String[]
                                    {
                                            String.valueOf(mAppcts.TenantId), "Z",
                                            code });
            while (cur.moveToNext())
            {
                ItemDisplay model = new ItemDisplay();

                model.ItemId = cur.getLong(0);
                model.ItemCode = cur.getString(1);
                model.ItemName = cur.getString(2);
                model.Specification = cur.getString(3);
                model.UnitName = cur.getString(4);
                model.SalePrice = cur.getDouble(5);
                model.VipPrice = cur.getDouble(6);
                model.ShortName = cur.getString(7);
                model.Mnemonic = cur.getString(8);
                model.PurcPrice = cur.getDouble(9);
                model.PackFactor = cur.getDouble(10);
                model.UnitId = cur.getLong(11);
                model.Status = EnumItemStatus.getEnum(cur.getString(12));
                model.IsStock = cur.getString(13);
                model.BarcodeKey = cur.getString(14);
                model.ProductionDate = cur.getString(15);

                itemLst.add(model);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
    }

    /**
     * 更新商品的BarcodeKey
     * @param model
     * @throws Exception
     */
    public static synchronized void UpdateItems(ItemDisplay model) throws Exception
    {
        Object[] params = new Object[]
                {
                        model.BarcodeKey,
                        model.ItemId
                };

        try
        {
            open();
            mDb.execSQL(" update Items set BarcodeKey= ? where Id=?",
                    params);
        } finally
        {
            close();
        }
    }

    /******************条码称相关表操作***********************************************************************************************************/
    /**
     * 查询BarcodeType表所有内容
     */
    public static void queryBarcodeInfo(ArrayList<SetItemDisplay> barcodeLst)
            throws Exception
    {
        barcodeLst.clear();
        Cursor cur = null;
        try
        {
            open();
            cur = mDb.rawQuery("select * from BarcodeType ", null);
            while (cur.moveToNext())
            {
                SetItemDisplay model = new SetItemDisplay();
                model.ItemId =  cur.getLong(0);
                model.scalesIp = cur.getString(1);
                model.scalesPing =  cur.getString(2);
                model.scalesName = cur.getString(3);
                model.scalesDes = cur.getString(4);

                barcodeLst.add(model);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
    }

    public static void deleteBarcodeInfo(SetItemDisplay itemDisplay) throws Exception
    {
        open();
        mDb.execSQL("delete from BarcodeType where BarIP=?",
                new String[]{ itemDisplay.scalesIp });
    }

    public static void addBarcode(SetItemDisplay itemDisplay) throws Exception
    {
        Object[] list = new Object[]
                {
                        itemDisplay.scalesIp,
                        itemDisplay.scalesPing,
                        itemDisplay.scalesName,
                        itemDisplay.scalesDes
                };
        Cursor cur = null;
        try
        {
            open();
            mDb.execSQL(
                    "insert into BarcodeType"
                            + "(BarIp,BarPing,BarName,BarDes)values (?,?,?,?)",list);
            cur = mDb.rawQuery("select * from BarcodeType", null);

            if (cur.moveToNext())
            {
                itemDisplay.ItemId = cur.getLong(0);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
    }
    /**
     * 添加套餐内容
     * @param cardItems
     * @throws Exception
     */
    public static void addCardItem(CardItem cardItems) throws Exception
    {
        Object[] list = new Object[]
                {
                        cardItems.CardId,
                        cardItems.ItemCode,
                        cardItems.CardName,
                        cardItems.ShopName,
                        cardItems.TotalNum,
                        cardItems.usableNum,
                        cardItems.validityDate,
                        cardItems.tempUseNum
                };
        Cursor cur = null;
        try
        {
            open();
            mDb.execSQL(
                    "insert into CardItem"
                            + "(CardId,ItemCode,CardName,ShopName," +
                            "TotalNum,usableNum,validityDate,tempUseNum" +
                            ")values (?,?,?,?,  ?,?,?,?)",list);
            cur = mDb.rawQuery("select max(Id) from CardItem", null);
            if (cur.moveToNext())
            {
                cardItems.Id = cur.getLong(0);
            }
        } finally
        {
            if (cur != null)
            {
                cur.close();
            }
            close();
        }
    }
    /**
     * 删除套餐内容
     * @throws Exception
     */
    public static void deleteCards() throws Exception
    {
        try
        {
            open();
            mDb.execSQL("delete from CardItem",new Object[]{ });
        } finally
        {
            close();
        }
    }
}
