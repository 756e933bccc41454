package com.taltetro.cloud.pos.db;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import com.taltetro.cloud.pos.util.SissLog;

public class DbSQLite {

    private static class DatabaseHelper extends SQLiteOpenHelper {

        // 创建尚不存在的表，并为旧的SaleFlows表补齐字段
        public void createTable(SQLiteDatabase db) {
            Log.v("TAG", "SQLiteDatabase onCreate");
            String createTableSql = "";
            //快捷键
            if (!tableExists(db, "HotKey")) {
                createTableSql = "Create table HotKey(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "KeyEvent" + " INTEGER," +
                        "KeyVaule" + " varchar(20))";
                db.execSQL(createTableSql);
            }


            //云卡的卡券信息
            if (!tableExists(db, "CardItem")) {
                createTableSql = "Create table CardItem(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "CardId" + " varchar(20)," +
                        "ItemCode" + " varchar(20)," +
                        "CardName" + " varchar(20)," +
                        "ShopName" + " varchar(20)," +
                        "TotalNum" + " varchar(20)," +
                        "usableNum" + " varchar(20)," +
                        "validityDate" + " varchar(20)," +
                        "tempUseNum" + " varchar(20))";
                db.execSQL(createTableSql);
            }

            //推送的条码
            if (!tableExists(db, "BarcodeType")) {
                createTableSql = "Create table BarcodeType(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "BarIP" + " varchar(20)," +
                        "BarPing" + " varchar(20)," +
                        "BarName" + " varchar(20)," +
                        "BarDes" + " varchar(20))";
                db.execSQL(createTableSql);
            }
            //电子秤
            if (!tableExists(db, "ElectronicScale")) {
                createTableSql = "Create table ElectronicScale(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "CodeFlag" + " varchar(2)," +
                        "AmountPricision" + " integer," +
                        "WeightPricision" + " integer," +
                        "IsFlagPLUWeightFormat" + " varchar(2)," +
                        "WeightLength" + " integer )";

                db.execSQL(createTableSql);
            }

            //收银员日志表
            if (!tableExists(db, "OperatorLog")) {
                createTableSql = "Create table OperatorLog(" +
                        "Id" + " INTEGER  primary key autoincrement," +
                        "BillNo" + " varchar(20)," +
                        "ItemCode" + " varchar(24)," +
                        "CashierNo" + " varchar(30)," +
                        "PosID" + " varchar(30)," +
                        "OperType" + " varchar(30)," +
                        "Money" + " decimal(15,2)," +
                        "MemberCode" + " varchar(30)," +
                        "Price" + " decimal(15,2)," +
                        "Memo" + " varchar(100)," +
                        "AwardGranter" + " varchar(30)," +
                        "OperDate" + " datetime )";
                db.execSQL(createTableSql);
            }

            //操作员数据表
            if (!tableExists(db, "Operators")) {
                createTableSql = "create table " + "Operators" + " (" +
                        "Id" + "\t\t\t" + "bigint" + "\t\t" + "not null," +              //编号
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +              //租户ID
                        "BranchId" + "\t" + "bigint" + "\t\t" + "not null," +              //分店ID
                        "Code" + "\t\t" + "varchar(30)" + "\t\t" + "not null," +          //代码
                        "Pwd" + "\t\t" + "varchar(32)" + "\t\t" + "not null," +           //密码
                        "Name" + "\t\t" + "nvarchar(32)" + "\t" + "not null," +           //姓名
                        "EmployeeId" + "\t" + "bigint" + "\t\t" + "not null," +           //员工编号
                        "Status" + "\t" + "varchar(1)" + "\t\t" + "not null," +            //状态 1-可用 0-禁用
                        "IsCashier" + "\t" + "varchar(1)" + "\t\t" + "not null," +         //是否收银员
                        "PosGrant" + "\t" + "integer" + "\t\t" + "not null," +            //收款台权限 默认为0
                        "DiscountLimit" + "\t" + "integer" + "\t\t" + "not null," +       //折扣限额
                        "DiscountAmount" + "\t" + "decimal(15,2)" + "\t\t" + "not null," + //折让金额限制
                        "constraint " + "PK_Categories" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_Operators" + " on " + "Operators" + " (" +
                        "TenantId ASC," +
                        "BranchId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //系统参数表
            if (!tableExists(db, "SysParms")) {
                createTableSql = "create table SysParms (" +
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +             //商户ID
                        "KeyId" + "\t" + "varchar(30)" + "\t" + "not null, " +
                        "KeyValue" + "\t" + "varchar(128), " +
                        "primary key (" + "TenantId, " + "KeyId))";
                db.execSQL(createTableSql);
            }

            //商品种类表
            if (!tableExists(db, "Categories")) {
                Log.v("CreateTable", "Categories");
                createTableSql = "create table " + "Categories" + " (" +
                        "Id" + "\t\t\t" + "bigint" + "\t\t" + "not null," +              //编号
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +              //租户ID
                        "Code" + "\t\t" + "varchar(6)" + "\t\t" + "null," +               //种类编号
                        "Name" + "\t\t" + "nvarchar(32)" + "\t" + "null," +               //名称
                        "ParentId" + "\t" + "bigint" + "\t\t\t" + "null, " +               //父节点
                        "constraint " + "PK_Categories" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_Categories" + " on " + "Categories" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //品牌资料
            if (!tableExists(db, "Brands")) {
                Log.v("CreateTable", "Brands");
                createTableSql = "create table " + "Brands" + " (" +
                        "Id" + "\t\t\t" + "bigint" + "\t\t" + "not null," +              //编号
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +              //租户ID
                        "Code" + "\t\t" + "varchar(6)" + "\t\t" + "null," +               //品牌编号
                        "Name" + "\t\t" + "nvarchar(32)" + "\t" + "null," +               //名称
                        "constraint " + "PK_Brands" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_Brands" + " on " + "Brands" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //供应商数据表
            if (!tableExists(db, "Vendors")) {
                Log.v("CreateTable", "Vendors");
                createTableSql = "create table " + "Vendors" + " (" +
                        "Id" + "\t\t" + "bigint" + "\t\t" + "not null," +                 //编号
                        "TenantId" + "\t" + "bigint" + "\t\t" + "not null," +              //租户ID
                        "Code" + "\t\t" + "varchar(6)" + "\t\t" + "null," +               //供应商编号
                        "Name" + "\t\t" + "nvarchar(40)" + "\t" + "null," +               //名称
                        "Mnemonic" + "\t" + "varchar(10)" + "\t\t" + "null," +             //助记符
                        "Type" + "\t\t" + "varchar(1)" + "\t\t" + "null," +               //类别 1-供应商 2-客户
                        "Status" + "\t" + "varchar(1)" + "\t\t" + "null," +                //状态 1-可用 0-禁用
                        "Contacts" + "\t" + "nvarchar(24)" + "\t" + "null," +                 //联系人
                        "Phone" + "\t" + "varchar(32)" + "\t\t" + "null," +               //电话
                        "Address" + "\t" + "nvarchar(64)" + "\t" + "null," +               //地址
                        "Memo" + "\t\t" + "nvarchar(128)" + "\t" + "null," +               //备注
                        "constraint " + "PK_Vendors" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_Vendors" + " on " + "Vendors" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //商品档案表
            if (!tableExists(db, "Items")) {
                Log.v("CreateTable", "Items");
                createTableSql = "create table " + "Items" + " (" +
                        "Id                   bigint         not null," +              //ID
                        "TenantId             bigint         not null," +              //租户ID
                        "Code                 varchar(24)     not null," +             //货号  就是商品的条码号
                        "BarcodeKey           varchar(10)     null," +                 //条码类型
                        "Name                 nvarchar(64)    not null," +             //商品名称
                        "ShortName            nvarchar(32)    not null," +             //简称
                        "Mnemonic             varchar(10)     not null," +             //助记码
                        "Specification        nvarchar(32)    null," +                 //包装规格
                        "UnitId" + "\t\t\t\t" + "bigint" + "\t\t\t" + "not null," +       //单位ID
                        "UnitName             nvarchar(12)    not null," +             //计量单位名称
                        "Url               varchar(32)    null," +              //图片路径
                        "CategoryId           bigint         not null," +              //商品种类ID
                        "BrandId              bigint         null," +                 //品牌资料ID
                        "VipPrice2             decimal(15,2)    null," +                //会员价2
                        "VipPrice3             decimal(15,2)    null," +                //会员价3
                        "VipPrice4             decimal(15,2)    null," +                //会员价4
                        "VipPrice5             decimal(15,2)    null," +                //会员价5
                        "PurcPrice            decimal(15,2)   not null," +              //进货价
                        "SalePrice            decimal(15,2)   not null," +              //销售价
                        "saleMoney            decimal(15,2)   not null," +              //交易价
                        "VipPrice             decimal(15,2)   not null," +              //批发价
                        "MinPrice             decimal(15,2)   not null," +              //最底折扣价
                        "IsDiscount           char(1)         not null," +         //状态 1 - 可折，0 - 不可折
                        "ItemType             char(1)" + "\t\t\t" + "not null," +     //货品类型
                        "PackFactor           decimal(8,2)" + "\t" + "not null," +     //箱规
                        "DeductType           char(1)" + "\t\t\t" + "not null," +     //扣率类型
                        "DeductValue          decimal(8,2)     not null," +            //扣率
                        "IsStock              char(1)          not null," +            //是否库存管理
                        "ValidityDays         smallint          not null," +           //有效期
                        "Status               char(1)           not null," +           //是否可卖
                        "MeasureFlag          char(1)           not null," +           //计量方式标志
                        "IsSerialNo           char(1)           not null," +           //是否串号（IMEI）管理
                        "ProductionDate       nvarchar(32)        null," +                //生产日期
                        "IsColorSize          char(1)            null," +               //是否有辅助属性
                        "Description          nvarchar(256)     null," +                //商品描述
                        "ScoreValue           decimal(15,2)    null," +               //商品积分值
                        "IsScore           " + "\t char(1)    null," +                 //商品是否积分
                        "constraint " + "PK_ITEMS" + " primary key (" + "Id" + ")" +
                        " )";
                db.execSQL(createTableSql);
                String modIndex = "create unique index " + "Index_ItemCode" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_Category" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "CategoryId ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_Name" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Name ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_Mnemonic" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Mnemonic ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_Status" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Code ASC, " +
                        "Status ASC" +
                        ")";
                db.execSQL(modIndex);
                modIndex = "create index " + "Index_ItemType" + " on " + "Items" + " (" +
                        "TenantId ASC," +
                        "Code ASC," +
                        "Name ASC, " +
                        "Mnemonic ASC, " +
                        "Status ASC," +
                        "ItemType ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //商品多编码表
            if (!tableExists(db, "ItemMultcodes")) {
                Log.v("CreateTable", "ItemMultcodes");
                createTableSql = "create table " + "ItemMultcodes" + " (" +
                        "Id" + "           " + "bigint" + "      " + "not null," + //编号
                        "TenantId" + "     " + "bigint" + "      " + "not null," + //租户ID
                        "Code" + "         " + "varchar(24) " + " not null," + //代码
                        "ItemId" + "       " + "bigint" + "      " + "not null," + //商品编号
                        "constraint " + "PK_ITEMMULTCODES" + " primary key (" + "Id))";
                db.execSQL(createTableSql);
                String modIndex = "create index " + "Index_ItemMultcodes" + " on " + "ItemMultcodes" + " (" +
                        "TenantId ASC," +
                        "ItemId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //商品供应商
            if (!tableExists(db, "ItemVendors")) {
                Log.v("CreateTable", "ItemVendors");
                createTableSql = "create table " + "ItemVendors" + " ( " +
                        "Id bigint not null," +                                //ID
                        "TenantId" + "\t" + "bigint not null," +                //租户ID
                        "BranchId" + "\t" + "bigint not null," +                //代理商ID,0通用
                        "ItemId bigint not null," +                            //商品ID
                        "VendorId" + "\t" + "bigint not null," +                //供应商ID
                        "ContractPrice decimal(15,2) not null," +            //协议价
                        "constraint " + "PK_ItemVendors" + " primary key (" + "Id) )";
                db.execSQL(createTableSql);
                String modIndex = "create index " + "Index_ItemVendors" + " on " + "ItemVendors" + " (" +
                        "TenantId ASC," +
                        "BranchId ASC," +
                        "ItemId ASC," +
                        "VendorId ASC" +
                        ")";
                db.execSQL(modIndex);
            }

            //支付方式表
            if (!tableExists(db, "Payments")) {
                Log.v("CreateTable", "Payments");
                createTableSql = "create table " + "Payments" + " (" +
                        "Id         bigint" + "\t\t\t" + "not null," +            //ID
                        "TenantId   bigint" + "\t\t\t" + "not null," +            //租户ID
                        "Code       varchar(24)" + "\t\t" + "not null," +               //代码
                        "Name       nvarchar(20)" + "\t" + "not null," +                       //名称
                        "CurrencyId" + "\t" + "bigint" + "\t\t\t" + "not null," +            //币种编号
                        "CurrencyCode" + " varchar(3)" + "\t" + "not null," +                  //币种代码
                        "CurrencyName" + " nvarchar(15)" + "\t" + "not null," +                  //币种名称
                        "CurrencyRate" + " decimal(8,4)" + "\t" + "not null," +        //汇率
                        "SortNo       bigint" + "\t        " + "null," +                //排序号
                        "constraint " + "PK_Payments" + " primary key (" + "Id" + "))";
                db.execSQL(createTableSql);
                String modIndex = "create index " + "Index_Payments" + " on " + "Payments" + " (" +
                        "TenantId ASC," +
                        "Code ASC" +
                        ")";
                db.execSQL(modIndex);
            }
            //会员种类表
            if (!tableExists(db, "MemberCategories")) {
                Log.v("CreateTable", "MemberCategories");
                createTableSql = "create table " + "MemberCategories" + " (" +
                        "Id         bigint" + "\t\t\t" + "not null," +            //ID
                        "TenantId   bigint" + "\t\t\t" + "not null," +            //租户ID
                        "Code       varchar(24)" + "\t\t" + "not null," +              //代码
                        "Name       nvarchar(20)" + "\t" + "not null," +               //名称
                        "Scheme" + "\t\t" + "char(1)" + "\t\t\t" + "not null," +              //方案类型 1-折扣 2-积分
                        "DiscountRate" + "\t" + "smallint" + "\t" + "null," +               //折扣比
                        "IsCountScore" + "\t" + "char(1)" + "\t\t" + "null," +              //是否积分
                        "constraint " + "PK_MemberCategories" + " primary key (" + "Id" + "))";
                db.execSQL(createTableSql);
            }

            //收银主单表
            if (!tableExists(db, "BillInfo")) {
                Log.v("CreateTable", "BillInfo");
                createTableSql = "create table " + "BillInfo" + " (" +
                        "Id" + "\t\t\t" + "integer " + "\tprimary key autoincrement," +          //ID
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +          //租户ID
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +          //分店ID
                        "DataFlag" + "\t\t" + "integer " + "\tnot null," +          //流水标志 0-正常 100-挂单 200-日返流水 300-日结流水
                        "BillNo" + "\t\t" + "varchar(20)" + "\t\t" + "null," +            //单号
                        "SaleWay" + "\t\t" + "integer" + "\t\tnot null," +            //销售方式
                        "SaleMoney" + "\t" + "decimal(15,2)" + "\tnot null," +           //销售金额
                        "SourceBillId" + "\t" + "integer" + "\t\t\tnull," +          //源单ID
                        "SourceBillNo" + "\t" + "varchar(20)" + "\t\tnull," +            //源单号
                        "OperId" + "\t\t" + "bigint" + "\t\t\tnull," +           // 操作员ID
                        "MemberId" + "\t\t" + "bigint " + "\t\tnull," +          //会员ID
                        "MemberCode" + "\t" + "varchar(32)" + "\t\tnull," +            //会员编号
                        "MemberName" + "\t" + "nvarchar(20)" + "\tnull," +            //会员姓名
                        "Birthday" + "\t\t" + "varchar(12)" + "\t\tnull," +            //生日
                        "AccountScore" + "\t" + "integer" + "\t\t\tnull," +           //可用积分
                        "CategoryId" + "\t" + "bigint" + "\t\t\tnull," +           //种类ID
                        "CategoryCode" + "\t" + "varchar(2)" + "\t\tnull," +            //种类代码
                        "CategoryName" + "\t" + "nvarchar(20)" + "\tnull," +            //种类名称
                        "Scheme" + "\t\t" + "varchar(1)" + "\t\tnull," +            //方案类型 1-折扣 2-积分
                        "DiscountRate" + "\t" + "smallint" + "\t\tnull," +            //折扣比
                        "IsCountScore" + "\t" + "varchar(1)" + "\t\tnull," +
                        "cardNum" + "\t" + "varchar(10)" + "\t\tnull)";

                db.execSQL(createTableSql);
            }

            //销售流水表
            if (!tableExists(db, "SaleFlows")) {
                Log.v("CreateTable", "SaleFlows");
                createTableSql = "create table " + "SaleFlows" + " (" +
                        "Id" + "\t\t\t" + "integer" + "\tprimary key autoincrement," +            //ID
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +            //商户ID
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +            //机构ID
                        "DataFlag" + "\t\t" + "integer " + "\tnot null," +            //流水标志 0-正常 100-挂单 200-日返流水 300-日结流水
                        "IsScore        char(1)    null," +        //商品是否可积分（与档案中的商品是否可参与积分一致）
                        "ScoreValue     decimal(15,2)  null," +    //商品赠送的积分数量（与档案中的商品积分点数一致）
                        "BillNo" + "\t\t" + "varchar(20)" + "\tnot null," +            //单号
                        "RowNo" + "\t\t" + "integer " + "\tnot null," +            //单品行号
                        "ItemId" + "\t\t" + "varchar(24)" + "\tnot null," +            //商品ID
                        "ItemCode" + "\t\t" + "varchar(24)" + "\tnot null," +            //商品代码
                        "ColorSizeNo" + "\t" + "varcnar(24)" + "\tnull," +            //色码编号
                        "OriginalPrice" + "\t" + "decimal(15,2)" + "\tnot null," +            //原售价
                        "SalePrice" + "\t" + "decimal(15,2)" + "\tnot null," +            //售价
                        "SaleQty" + "\t\t" + "decimal(15,2)" + "\tnot null," +            //数量
                        "SaleMoney" + "\t" + "decimal(15,2)" + "\tnot null," +            //金额
                        "DiscountType" + "\t" + "integer" + "\t\t\tnot null," +            //单品折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "DeductType" + "\t" + "varchar(1) " + "    null," +            //扣点方式 R-比率 A-金额 P-零售价
                        "DeductValue" + "\t" + "decimal(15,2)" + "\tnull," +            //扣点值
                        "SalesmanId" + "\t\t" + "bigint" + "\t\tnull," +            //营业员ID
                        "SalesmanCode" + "\t" + "varchar(10)" + "\t\tnull," +            //营业员编号
                        "SalesmanAmt" + "\t" + "decimal(15,2)" + "\tnull," +            //营业员金额


                        //操作中使用的变量
                        "ItemName" + "\t\t" + "nvarchar(40)" + "\tnull," +            //商品名称
                        "ImgUrl" + "\t\t" + "varchar(40)" + "\tnull," +            //商品图片路径
                        "ColorSizeName" + "\t" + "nvarchar(40)" + "\tnull," +            //色码名称
                        "IsDiscount" + "\t\t" + "varchar(1)" + "\t\tnull," +            //是否可折
                        "IsPromotion" + "\t\t" + "varchar(2)" + "\t\tnull," +            //是否促销 0-不促销,1-商品促销,2-单品促销,3-组合促销,4-分项捆绑促销
                        "VipPrice" + "\t\t" + "decimal(15, 2)" + "\tnull," +            //批发价
                        "MinPrice" + "\t\t" + "decimal(15, 2)" + "\tnull," +           //最底价
                        "Specification" + "\t" + "nvarchar(30)" + "\tnull," +           //包装规格
                        "UnitName" + "\t\t" + "varchar(12)" + "\t\tnull," +           //计量单位名称
                        "CategoryId" + "\t" + "bigint" + "\t\t\tnot null," +           //种类ID
                        "BrandId" + "\t\t" + "bigint" + "\t\t\tnot null," +           //品牌ID
                        "BakDiscountType" + "\t" + "integer" + "\t\tnull," +           //组合折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "BakSalePrice" + "\t" + "decimal(15,2)" + "\tnull," +           //组合售价
                        "BakSaleMoney" + " " + "decimal(15,2)" + "\tnull," +          //组合净销售额
                        "BakDiscountType2" + "\t" + "integer" + "\t\tnull," +           //组合折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "BakSalePrice2" + "\t" + "decimal(15,2)" + "\tnull," +
                        "CardId" + "\t" + "varchar(24)" + "\t" + "null," +//卡券卡号
                        "BakSaleMoney2" + " " + "decimal(15,2)" + "\tnull" +
                        " )";

                db.execSQL(createTableSql);
            }
            if (!hasField(db, "BakSaleMoney", "SaleFlows")) {
                String upfrom = "alter table SaleFlows add column BakSaleMoney decimal(15,2) null";
                db.execSQL(upfrom);
            }
            if (!hasField(db, "BakSaleMoney2", "SaleFlows")) {
                String upfrom = "alter table SaleFlows add column BakSaleMoney2 decimal(15,2) null";
                db.execSQL(upfrom);
            }
            //付款方式流水表
            if (!tableExists(db, "PayFlows")) {
                Log.v("CreateTable", "PayFlows");
                createTableSql = "create table " + "PayFlows" + " (" +
                        "Id" + "\t\t\t" + "integer " + "\tprimary key autoincrement," +          //ID
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +          //租户ID
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +          //分店ID
                        "RowNo" + "\t\t" + "integer " + "\tnot null," +          //支付行号
                        "PayFlag" + "\t\t" + "int" + "\t\t\tnot null," +          //支付类型 1-全额支付 2-找零支付
                        "PaymentId" + "\t" + "bigint" + "\t\tnot null," +          //付款方式编号
                        "PaymentCode" + "\t" + "varchar(3)" + "\t\tnull," +          //付款方式代码
                        "PaymentName" + "\t" + "nvarchar(20)" + "\tnull," +          //付款方式名称
                        "CurrencyId" + "\t" + "bigint" + "\t\tnot null," +          //币种编号
                        "CurrencyCode" + "\t" + "varchar(3)" + "\t\tnull," +          //币种代码
                        "CurrencyName" + "\t" + "nvarchar(15)" + "\tnull," +          //币种名称
                        "CurrencyRate" + "\t" + "decimal(8,4)" + "\tnull," +          //汇率
                        "PayAmt" + "\t\t" + "decimal(15,2)" + "\tnull," +          //支付金额
                        "PayCardNo" + "\t" + "varchar(24)" + "\t\tnull," +          //卡券号
                        "ChgAmount" + "\t" + "decimal(15,2)" + "\tnull )";          //找零金额

                db.execSQL(createTableSql);
            }


            //非网络销售流水表
            if (!tableExists(db, "NotNetSaleFlows")) {
                Log.v("CreateTable", "NotNetSaleFlows");
                createTableSql = "create table " + "NotNetSaleFlows" + " (" +
                        "Id" + "\t\t\t" + "integer" + "\tprimary key autoincrement," +            //ID
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +            //商户ID
                        "Num" + "\t" + "varchar(30)" + "\t\tnull," +        //编号
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +            //机构ID
                        "DataFlag" + "\t\t" + "integer " + "\tnot null," +            //流水标志 0-正常 100-挂单 200-日返流水 300-日结流水
                        "BillNo" + "\t\t" + "varchar(20)" + "\tnot null," +            //单号

                        "RowNo" + "\t\t" + "integer " + "\tnot null," +            //单品行号
                        "ItemId" + "\t\t" + "varchar(24)" + "\tnot null," +            //商品ID
                        "ItemCode" + "\t\t" + "varchar(24)" + "\tnot null," +            //商品代码
                        "ColorSizeNo" + "\t" + "varcnar(24)" + "\tnull," +            //色码编号
                        "OriginalPrice" + "\t" + "decimal(15,2)" + "\tnot null," +            //原售价
                        "SalePrice" + "\t" + "decimal(15,2)" + "\tnot null," +            //售价
                        "SaleQty" + "\t\t" + "decimal(15,2)" + "\tnot null," +            //数量
                        "SaleMoney" + "\t" + "decimal(15,2)" + "\tnot null," +            //金额
                        "DiscountType" + "\t" + "integer" + "\t\t\tnot null," +            //单品折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "DeductType" + "\t" + "varchar(1) " + "    null," +            //扣点方式 R-比率 A-金额 P-零售价
                        "DeductValue" + "\t" + "decimal(15,2)" + "\tnull," +            //扣点值
                        "SalesmanId" + "\t\t" + "bigint" + "\t\tnull," +            //营业员ID
                        "SalesmanCode" + "\t" + "varchar(10)" + "\t\tnull," +            //营业员编号
                        "SalesmanAmt" + "\t" + "decimal(15,2)" + "\tnull," +            //营业员金额


                        //操作中使用的变量
                        "ItemName" + "\t\t" + "nvarchar(40)" + "\tnull," +            //商品名称
                        "ImgUrl" + "\t\t" + "varchar(40)" + "\tnull," +            //商品图片路径
                        "ColorSizeName" + "\t" + "nvarchar(40)" + "\tnull," +            //色码名称
                        "IsDiscount" + "\t\t" + "varchar(1)" + "\t\tnull," +            //是否可折
                        "VipPrice" + "\t\t" + "decimal(15, 2)" + "\tnull," +            //批发价
                        "MinPrice" + "\t\t" + "decimal(15, 2)" + "\tnull," +           //最底价
                        "Specification" + "\t" + "nvarchar(30)" + "\tnull," +           //包装规格
                        "UnitName" + "\t\t" + "varchar(12)" + "\t\tnull," +           //计量单位名称
                        "CategoryId" + "\t" + "bigint" + "\t\t\tnot null," +           //种类ID
                        "BrandId" + "\t\t" + "bigint" + "\t\t\tnot null," +           //品牌ID
                        "BakDiscountType" + "\t" + "integer" + "\t\tnull," +           //组合折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "BakSalePrice" + "\t" + "decimal(15,2)" + "\tnull," +           //组合售价
                        "BakSaleMoney" + " " + "decimal(15,2)" + "\tnull," +          //组合净销售额
                        "BakDiscountType2" + "\t" + "integer" + "\t\tnull," +           //组合折扣方式 0-没有折扣 1-售价折扣 2-扣点折扣 3-设定售价
                        "BakSalePrice2" + "\t" + "decimal(15,2)" + "\tnull," +
                        "BakSaleMoney2" + " " + "decimal(15,2)" + "\tnull" +

                        " )";
                db.execSQL(createTableSql);
            }

            //非网络付款方式流水表
            if (!tableExists(db, "NotNetPayFlows")) {
                Log.v("CreateTable", "NotNetPayFlows");
                createTableSql = "create table " + "NotNetPayFlows" + " (" +
                        "Id" + "\t\t\t" + "integer " + "\tprimary key autoincrement," +          //ID
                        "Num" + "\t" + "varchar(30)" + "\t\tnull," +        //编号
                        "Done" + "\t" + "varchar(3)" + "\t\tnull," +          //状态 1 -已处理 0 -未成功处理
                        "TenantId" + "\t\t" + "bigint " + "\tnot null," +          //租户ID
                        "BranchId" + "\t\t" + "bigint " + "\tnot null," +          //分店ID
                        "RowNo" + "\t\t" + "integer " + "\tnot null," +          //支付行号
                        "PayFlag" + "\t\t" + "int" + "\t\t\tnot null," +          //支付类型 1-全额支付 2-找零支付
                        "PaymentId" + "\t" + "bigint" + "\t\tnot null," +          //付款方式编号
                        "PaymentCode" + "\t" + "varchar(3)" + "\t\tnull," +          //付款方式代码
                        "PaymentName" + "\t" + "nvarchar(20)" + "\tnull," +          //付款方式名称
                        "CurrencyId" + "\t" + "bigint" + "\t\tnot null," +          //币种编号
                        "CurrencyCode" + "\t" + "varchar(3)" + "\t\tnull," +          //币种代码
                        "CurrencyName" + "\t" + "nvarchar(15)" + "\tnull," +          //币种名称
                        "CurrencyRate" + "\t" + "decimal(8,4)" + "\tnull," +          //汇率
                        "PayAmt" + "\t\t" + "decimal(15,2)" + "\tnull," +          //支付金额
                        "PayCardNo" + "\t" + "varchar(24)" + "\t\tnull," +          //卡券号
                        "Time" + "\t" + "varchar(24)" + "\t\tnull," +          //时间
                        "SaleWay" + "\t" + "integer" + "\t\tnot null," +          //销售方式
                        "ChgAmount" + "\t" + "decimal(15,2)" + "\tnull )";          //找零金额

                db.execSQL(createTableSql);
            }
            //非网络单据流水表
            if (!tableExists(db, "NotNetBill")) {
                Log.v("CreateTable", "NotNetBill");
                createTableSql = "create table " + "NotNetBill" + " (" +
                        "Id" + "\t\t\t" + "integer " + "\tprimary key autoincrement," +          //ID
                        "BillNo" + "\t" + "varchar(30)" + "\t\tnull," +        //单号
                        "Done" + "\t     " + "varchar(1)" + "\t\tnull," +          //状态 1 -已处理 0 -未成功处理
                        "ClientCode" + "\t" + "varchar(30)" + "\t\t" + "null," +         //客户代码
                        "SaleWay" + "\t\t" + "tinyint " + "\t" + " null," +        //销售方式
                        "SaleMoney" + "\t\t" + "varchar(30) " + "\t" + " null," +          //销售金额
                        "HexMemberId" + "\t\t" + "varchar(30) " + "\t" + " null," +          //会员ID
                        "SourceHexId" + "\t\t" + "varchar(30)" + "\t\t" + " null," +         //源单ID
                        "SourceBillNo" + "\t     " + "varchar(30)" + "\t  " + "null," +         //源单编号
                        "Date" + "\t" + "varchar(30)" + "\t\tnull," +               //时间戳
                        "CardNo" + "\t" + "varchar(30)" + "\t\tnull," +               //卡券编号
                        "IsTakeAway" + "\t" + "tinyint " + "\t" + "null )";               //是否外带
                db.execSQL(createTableSql);
            }
            //客显配置表

            if (!tableExists(db, "PosDisplaies")) {
                Log.v("CreateTable", "PosDisplaies");
                createTableSql = "create table " + "PosDisplaies" + " (" +
                        "   Id                   bigint               not null," +              //编号
                        "   Factory              nvarchar(64)         not null," +                 //生产厂商
                        "   Name                 nvarchar(64)         not null," +                 //名称
                        "   Model                nvarchar(64)         not null," +                 //型号
                        "   Language             integer             " + "\t" + "not null," +             //语种
                        "   Lines                integer             " + "\t" + "not null," +             //显示行数
                        "   Length               integer             " + "\t" + "not null," +             //显示长度
                        "   Charset              varchar(12)          null," +              //字符集
                        "   Baudrate             integer              null," +             //波特率
                        "   Parity               char(1)              null," +                //校验参数
                        "   Databit              integer         " + "\t\t" + "null," +             //数据位
                        "   Stopbit              integer              null," +             //停止位
                        "   FlagDTR              integer             " + "\t" + "null," +             //DTR标志
                        "   FlagRTS              integer             " + "\t" + "null," +             //RTS标志
                        "   InitCmd              varchar(64)          null," +              //初始化命令
                        "   Line1Before          varchar(64)          null," +              //第１行前缀
                        "   Line1Display         varchar(64)          null," +              //第１行显示格式
                        "   Line1After           varchar(64)          null," +              //第１行后缀
                        "   Line2Before          varchar(64)          null," +              //第２行前缀
                        "   Line2Display         varchar(64)          null," +              //第２行显示格式
                        "   Line2After           varchar(64)          null," +              //第２行后缀
                        "   Line3Before          varchar(64)          null," +              //第３行前缀
                        "   Line3Display         varchar(64)          null," +              //第３行显示格式
                        "   Line3After           varchar(64)          null," +              //第３行后缀
                        "   LightDisplay         integer             " + "\t" + "null," +             //灯光显示
                        "   LightBlack           varchar(64)          null," +              //关闭灯光命令
                        "   LightPrice           varchar(64)          null," +              //商品单价显示命令
                        "   LightTotal           varchar(64)          null," +              //合计显示命令
                        "   LightPaid            varchar(64)          null," +              //已付显示命令
                        "   LightChange          varchar(64)          null," +              //找零显示命令
                        "   SoundFunc            integer             " + "\t" + "null," +             //发音功能
                        "   SoundCmd1            varchar(64)          null," +              //发音命令１
                        "   SoundCmd2            varchar(64)          null," +              //发音命令２
                        "   SoundCmd3            varchar(64)          null)";                 //发音命令３
                db.execSQL(createTableSql);
            }

            //促销表
            if (!tableExists(db, "Promotion")) {
                Log.v("CreateTable", "Promotion");
                createTableSql = "create table " + "Promotion" + " (" +
                        "   Id             bigint               not null," +            //编号
                        "   TenantId       nvarchar(40)         not null," +            //租户编号
                        "   BranchId         nvarchar(40)         not null," +            //分店编号
                        "   ModeType       nvarchar(20)         not null," +            //方案类型
                        "   ItemId         nvarchar(20)         not null," +            //商品ID
                        "   ItemCode       nvarchar(40)         not null," +            //商品编号
                        "   ItemName       varchar(20)             " + "\t" + "not null," +            //商品名称
                        "   MemberCategoryId   varchar(20)            not null," +            //会员种类ID
                        "   OrignalPrice      varchar(20)            not null," +            //原价
                        "   SpecialPrice      varchar(20)         not null," +            //特价
                        "   Discount          integer             not null," +            //打折
                        "   BeginDate         bigint             not null," +            //开始日期
                        "   EndDate           bigint         " + "\t    " + "not null," +            //结束日期
                        "   BeginTime         bigint             not  null," +            //开始时间
                        "   EndTime           bigint             not" + "\t" + "null," +            //结束时间
                        "   Week              integer             not" + "\t" + "null)";               //星期

                db.execSQL(createTableSql);

            }

            SissLog.Log("表结构创建成功");
        }


        // 判断表是否存在
        private boolean tableExists(SQLiteDatabase db, String tableName) {
            Cursor c = db.rawQuery("select [sql] from sqlite_master where [type] = 'table' and lower(name) = ? ",
                    new String[]{tableName.toLowerCase()});
            try {
                boolean exist = c.moveToNext();
                return exist;
            } finally {
                if (c != null)
                    c.close();
            }
        }

        //判断字段是否存在
        public boolean hasField(SQLiteDatabase db, String field, String tableName) {
            String[] column = new String[1];
            column[0] = field;
            Cursor cursor = null;
            try {
                cursor = db.query(tableName, column, null, null, null, null,
                        null, "1");

            } catch (Exception e) {
                Log.d("异常", field + "字段不存在");
                return false;
            } finally {
                if (cursor == null) {
                    if (cursor != null) {
                        cursor.close();
                    }
                    return false;
                }
            }
            if (cursor != null) {
                cursor.close();
            }

            return true;
        }
    }
}
