
    create table ANEXOEMITENTE (
       CODEMI int not null,
        CERTIFICADO image,
        SENHA varchar(255),
        primary key (CODEMI)
    );

    create table BOLETO (
       CODBOLETO numeric(19,0) not null,
        FEBRABAN int,
        DADOS image,
        IMPRESSO bit,
        MODELO int,
        NROVIAS int,
        ORDEM int,
        CHAVE varchar(255),
        primary key (CODBOLETO)
    );

    create table BOLETO_SEQ (
       next_val numeric(19,0)
    );

    insert into BOLETO_SEQ values ( 1 );

    create table CANCELAMENTONFSE (
       CHAVE varchar(255) not null,
        CHAVEDOC varchar(255),
        DATARECEBIMENTO datetime,
        DATAULTALT datetime,
        MOTIVO varchar(max),
        PROTOCOLO varchar(255),
        SERIE varchar(255),
        STATUS varchar(255),
        STATUSPREF varchar(255),
        TENTEMAIL int,
        TENTRETORNO int,
        TPAMB int,
        XMLENVIO image,
        XMLENVIOEXT image,
        XMLENVIOTELNOLIA image,
        XMLENVIOTOTVS image,
        XMLRETORNO image,
        CHAVENFSE varchar(255),
        CODEMI int,
        CODFILA int,
        primary key (CHAVE)
    );

    create table CONFIG (
       CODE varchar(255) not null,
        CONVERTER varchar(255),
        DESCRIPTION varchar(255),
        LASTUPDATED datetime,
        NAME varchar(255),
        VALUE varchar(255),
        primary key (CODE)
    );

    create table EMITENTE (
       CODEMI int not null,
        ATIVO bit,
        CNPJ numeric(19,0),
        CODMUN int,
        INSCMUN varchar(255),
        CNPJEDI varchar(255),
        METODOHTTP varchar(255),
        SCHEMAPKG varchar(255),
        SCRERROCANC varchar(255),
        SCRERROENVIO varchar(255),
        SCRAUTORIZADA varchar(255),
        SCRCANCELADA varchar(255),
        SCRDENEGADA varchar(255),
        SCRREJEITADA varchar(255),
        SENHAERP varchar(255),
        TPAMB varchar(255),
        TPDOCCANCEDI varchar(255),
        TPDOCEMISSAOEDI varchar(255),
        TPRETCANC varchar(255),
        TPRETDOC varchar(255),
        URLERP varchar(255),
        URLERROCANC varchar(255),
        URLERROENVIO varchar(255),
        URLAUTORIZADA varchar(255),
        URLCANCELADA varchar(255),
        URLDENEGADA varchar(255),
        URLREJEITADA varchar(255),
        USUARIOERP varchar(255),
        UF smallint,
        primary key (CODEMI)
    );

    create table ENTRY (
       ID numeric(19,0) not null,
        APPMSGID varchar(255),
        APPNAME varchar(255),
        CREATIONDATE datetime,
        DOCIDENTIFIER varchar(255),
        ERRORDESCRIPTION varchar(255),
        EXTENSION varchar(255),
        LOGIN varchar(255),
        OWNERIDENTIFIER varchar(255),
        PROCESSINGDATE datetime,
        STATUS int,
        TYPE int,
        DOCID numeric(19,0),
        primary key (ID)
    );

    create table ENTRY_SEQ (
       next_val numeric(19,0)
    );

    insert into ENTRY_SEQ values ( 1 );

    create table ENTRYDOC (
       ID numeric(19,0) not null,
        MESSAGE image,
        primary key (ID)
    );

    create table ENTRYDOC_SEQ (
       next_val numeric(19,0)
    );

    insert into ENTRYDOC_SEQ values ( 1 );

    create table FILA (
       CODFILA int not null,
        DESCRICAO varchar(255),
        PASTARETORNO varchar(255),
        primary key (CODFILA)
    );

    create table FILANFSE (
       CODFILA int not null,
        primary key (CODFILA)
    );

    create table FORNECEDORXSD (
       CODFORNECEDOR int not null,
        DESCRICAO varchar(255),
        USEMAP bit,
        XSD varchar(255),
        XSLMAP image,
        primary key (CODFORNECEDOR)
    );

    create table HISTORICO (
       CODHIST numeric(19,0) not null,
        CHAVE varchar(255),
        DATAHIST datetime,
        DETALHE varchar(max),
        MESSAGE varchar(2000),
        QUANTIDADE int,
        STATUS varchar(255),
        CODEMI int,
        primary key (CODHIST)
    );

    create table HISTORICO_SEQ (
       next_val numeric(19,0)
    );

    insert into HISTORICO_SEQ values ( 1 );

    create table IMPDANFSE (
       CHAVE varchar(255) not null,
        CODEMI int not null,
        DATIMP datetime not null,
        primary key (CHAVE, CODEMI, DATIMP)
    );

    create table INUTILIZACAO_SEQ (
       next_val numeric(19,0)
    );

    insert into INUTILIZACAO_SEQ values ( 1 );

    create table INUTNFSE (
       CODINUT numeric(19,0) not null,
        MODELO int,
        NUMFIN numeric(19,0),
        NUMINI numeric(19,0),
        CODEMI int,
        primary key (CODINUT)
    );

    create table LOTENFSE (
       NUMLOTE int not null,
        DADOS image,
        DATAGERACAO datetime,
        DATARECEBIMENTO datetime,
        DATAULTALT datetime,
        MOTIVO varchar(max),
        NUMRECIBO varchar(255),
        QTDTENTATIVAS int,
        STATUS varchar(255),
        UF int,
        XMLRECIBO image,
        CODEMI int not null,
        primary key (CODEMI, NUMLOTE)
    );

    create table LOTENFSE_DOC (
       CODEMI int not null,
        NUMLOTE int not null,
        CHAVE varchar(255) not null
    );

    create table LOTENUMBER (
       CODEMI int not null,
        NUMLOTE int,
        primary key (CODEMI)
    );

    create table MUNICIPIO (
       CODMUN int not null,
        NOME varchar(255),
        UF varchar(255),
        primary key (CODMUN)
    );

    create table NFSE (
       CHAVE varchar(255) not null,
        TPAMB int,
        APPMSGID varchar(255),
        CHAVENFSE varchar(255),
        CODMSGPREF varchar(255),
        DADOSENVIO image,
        DADOSEXT image,
        DADOSORIG image,
        DADOSRETORNO image,
        DADOSTELNOLIA image,
        DADOSTOTVS image,
        DATAEMISSAO datetime,
        DATARECEBIMENTO datetime,
        DATAULTALT datetime,
        EMAILS varchar(max),
        MSGPREF varchar(max),
        MOTIVO varchar(max),
        MUNPRESTACAO varchar(255),
        MUNTOMADOR varchar(255),
        NUMRPS numeric(19,0),
        NUMNFSE numeric(19,0),
        PROTENVIO varchar(255),
        PROTRECEB varchar(255),
        QTDIMPRESSOES int,
        RETORNOENVIADO bit,
        SCHEMAXSD varchar(255),
        SERIE varchar(255),
        STATUS varchar(255),
        STATUSPREF varchar(255),
        TENTEMAIL int,
        TPENVIO char(1),
        TPIMP char(1),
        TPINTEGRACAO varchar(255),
        URLIMP varchar(max),
        XMLNFSE image,
        CHAVECANC varchar(255),
        CODEMI int,
        CODFILA int,
        primary key (CHAVE)
    );

    create table OUTPUTQUEUE (
       ID int not null,
        APPNAME varchar(255),
        CREATIONDATE datetime,
        DOCIDENTIFIER varchar(255),
        ERRORDESCRIPTION varchar(255),
        NGLASTUPDATE datetime,
        PROCESSINGDATE datetime,
        STATUS int,
        DOCID numeric(19,0),
        primary key (ID)
    );

    create table OUTPUTQUEUE_SEQ (
       next_val numeric(19,0)
    );

    insert into OUTPUTQUEUE_SEQ values ( 1 );

    create table OUTPUTQUEUEDOC (
       ID numeric(19,0) not null,
        MESSAGE image,
        primary key (ID)
    );

    create table OUTPUTQUEUEDOC_SEQ (
       next_val numeric(19,0)
    );

    insert into OUTPUTQUEUEDOC_SEQ values ( 1 );

    create table PARAMETROSISTEMA (
       CODPARAM int not null,
        DOMAIN varchar(255),
        PROXYPASSWORD varchar(255),
        PORT int,
        SERVER varchar(255),
        PROXYUSER varchar(255),
        primary key (CODPARAM)
    );

    create table PREFEITURA (
       CODPREF int not null,
        CODIBGE int,
        NOME varchar(255),
        URLHOMOCANCELAMENTO varchar(255),
        URLHOMOCONSLOTE varchar(255),
        URLHOMOCONSSITLOTE varchar(255),
        URLHOMORECEPCAO varchar(255),
        URLHOMOSINCRONISMO varchar(255),
        URLPRODCANCELAMENTO varchar(255),
        URLPRODCONSLOTE varchar(255),
        URLPRODCONSSITLOTE varchar(255),
        URLPRODRECEPCAO varchar(255),
        URLPRODSINCRONISMO varchar(255),
        CODFORNECEDOR int,
        primary key (CODPREF)
    );

    create table REGRAINTEGRACAO (
       CODREGRA int not null,
        VALORPADRAO varchar(255),
        MASCARA varchar(255),
        REMOVER bit,
        TAG varchar(255),
        GRUPO varchar(255),
        GRUPOPARA varchar(255),
        TAGPARA varchar(255),
        TAMANHO int,
        VALORDE varchar(255),
        VALORPARA varchar(255),
        CODEMI int,
        primary key (CODREGRA)
    );

    create table RET_SEQ (
       next_val numeric(19,0)
    );

    insert into RET_SEQ values ( 1 );

    create table RETDOC (
       CODRET numeric(19,0) not null,
        CHNFE varchar(255),
        CNPJ numeric(19,0),
        NNFFIN numeric(19,0),
        NNFINI numeric(19,0),
        DOCRET varchar(max),
        SERIE varchar(255),
        STATUS int,
        TIPDOC int,
        primary key (CODRET)
    );

    create table SEFAZMESSAGE (
       CODMSG numeric(19,0) not null,
        COMMDATE datetime,
        CONTENT image,
        FLOWTYPE varchar(255),
        MESSAGEID varchar(255),
        MESSAGETYPE varchar(255),
        URL varchar(max),
        XSD varchar(255),
        CODEMI int,
        CODMUN int,
        primary key (CODMSG)
    );

    create table SEFAZMESSAGE_SEQ (
       next_val numeric(19,0)
    );

    insert into SEFAZMESSAGE_SEQ values ( 1 );

    create table TRACKING (
       CODTRACK numeric(19,0) not null,
        CREATIONDATE datetime,
        DOCIDENTIFIER varchar(255),
        DOCUMENTNUMBER numeric(19,0),
        LOGIN varchar(255),
        OWNERIDENTIFIER numeric(19,0),
        PROCESSINGDATE datetime,
        PROCESSINGTYPE varchar(255),
        REGISTERDATE datetime,
        SERIALNUMBER varchar(255),
        STATUS varchar(255),
        TYPE int,
        primary key (CODTRACK)
    );

    create table TRACKING_SEQ (
       next_val numeric(19,0)
    );

    insert into TRACKING_SEQ values ( 1 );

    create table WORKFLOW (
       ID int not null,
        CREATIONDATE datetime,
        DESCRIPTION varchar(255),
        DUEDATE datetime,
        EXECUTIONCOUNT int,
        LASTUPDATE datetime,
        PROCESS varchar(255),
        PROPERTIES varchar(255),
        STATUS varchar(255),
        TARGET varchar(255),
        TARGETID int,
        CODEMI int,
        primary key (ID)
    );

    create table WORKFLOW_SEQ (
       next_val numeric(19,0)
    );

    insert into WORKFLOW_SEQ values ( 1 );

    alter table BOLETO 
       add constraint FKpeep80x9kyppac5bik7du77lb 
       foreign key (CHAVE) 
       references NFSE;

    alter table CANCELAMENTONFSE 
       add constraint FKrxhvwi71o7js7uoltu3tyq3mj 
       foreign key (CHAVENFSE) 
       references NFSE;

    alter table CANCELAMENTONFSE 
       add constraint FK1hc0kw2qh5uu9yiy9ln0y4jv9 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table CANCELAMENTONFSE 
       add constraint FKgdchcf0f6f16osu7nqcm18qws 
       foreign key (CODFILA) 
       references FILA;

    alter table ENTRY 
       add constraint FK6bj7udjcl0fr1rg1v0f2sochf 
       foreign key (DOCID) 
       references ENTRYDOC;

    alter table FILANFSE 
       add constraint FK8kig3lmsvv96sml3khcsy00u6 
       foreign key (CODFILA) 
       references FILA;

    alter table HISTORICO 
       add constraint FKp2nxs4kwkt43oklhoqn966akp 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table INUTNFSE 
       add constraint FKq72wixbws9sycc4pnkb91t1ft 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table LOTENFSE 
       add constraint FKmvpwphs6slp2aem2ag1mqym12 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table LOTENFSE_DOC 
       add constraint FKg6je6x3fihr73qj1dq5nwidap 
       foreign key (CHAVE) 
       references NFSE;

    alter table LOTENFSE_DOC 
       add constraint FK9odp66d2nxppqyssv9wopo8n4 
       foreign key (CODEMI, NUMLOTE) 
       references LOTENFSE;

    alter table NFSE 
       add constraint FKpd7r2ds8d5am5m1tr6q4ye9j9 
       foreign key (CHAVECANC) 
       references CANCELAMENTONFSE;

    alter table NFSE 
       add constraint FK3si2cds3084keg7ut04rbavsb 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table NFSE 
       add constraint FKgsgbb4ocfqhxb363m237hw23v 
       foreign key (CODFILA) 
       references FILA;

    alter table OUTPUTQUEUE 
       add constraint FKpl5bhbr43v8mybhc0udy5hi95 
       foreign key (DOCID) 
       references OUTPUTQUEUEDOC;

    alter table PREFEITURA 
       add constraint FKdf31eo4bgyxplwo8jrcfpax92 
       foreign key (CODFORNECEDOR) 
       references FORNECEDORXSD;

    alter table REGRAINTEGRACAO 
       add constraint FKgm7u53gc8gdbuhg303dkvemut 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table SEFAZMESSAGE 
       add constraint FKbt4nnj2frknj3curmr995gp76 
       foreign key (CODEMI) 
       references EMITENTE;

    alter table SEFAZMESSAGE 
       add constraint FKi876vsnr21wstgrgdlcrdl0c3 
       foreign key (CODMUN) 
       references MUNICIPIO;

    alter table WORKFLOW 
       add constraint FK6x157v17kc1w3clknp2gr7n9t 
       foreign key (CODEMI) 
       references EMITENTE;

    insert into PARAMETROSISTEMA (CODPARAM, PORT) values (1, 0)
