
    create table ANEXOEMITENTE (
       CODEMI integer not null,
        CERTIFICADO mediumblob,
        SENHA varchar(255),
        primary key (CODEMI)
    ) engine=InnoDB;

    create table BOLETO (
       CODBOLETO bigint not null,
        FEBRABAN integer,
        DADOS mediumblob,
        IMPRESSO bit,
        MODELO integer,
        NROVIAS integer,
        ORDEM integer,
        CHAVE varchar(255),
        primary key (CODBOLETO)
    ) engine=InnoDB;

    create table BOLETO_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into BOLETO_SEQ values ( 1 );

    create table CANCELAMENTONFSE (
       CHAVE varchar(255) not null,
        CHAVEDOC varchar(255),
        DATARECEBIMENTO datetime(6),
        DATAULTALT datetime(6),
        MOTIVO longtext,
        PROTOCOLO varchar(255),
        SERIE varchar(255),
        STATUS varchar(255),
        STATUSPREF varchar(255),
        TENTEMAIL integer,
        TENTRETORNO integer,
        TPAMB integer,
        XMLENVIO mediumblob,
        XMLENVIOEXT mediumblob,
        XMLENVIOTELNOLIA mediumblob,
        XMLENVIOTOTVS mediumblob,
        XMLRETORNO mediumblob,
        CHAVENFSE varchar(255),
        CODEMI integer,
        CODFILA integer,
        primary key (CHAVE)
    ) engine=InnoDB;

    create table CONFIG (
       CODE varchar(255) not null,
        CONVERTER varchar(255),
        DESCRIPTION varchar(255),
        LASTUPDATED datetime(6),
        NAME varchar(255),
        VALUE varchar(255),
        primary key (CODE)
    ) engine=InnoDB;

    create table EMITENTE (
       CODEMI integer not null,
        ATIVO bit,
        CNPJ bigint,
        CODMUN integer,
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
        UF tinyint,
        primary key (CODEMI)
    ) engine=InnoDB;

    create table ENTRY (
       ID bigint not null,
        APPMSGID varchar(255),
        APPNAME varchar(255),
        CREATIONDATE datetime(6),
        DOCIDENTIFIER varchar(255),
        ERRORDESCRIPTION varchar(255),
        EXTENSION varchar(255),
        LOGIN varchar(255),
        OWNERIDENTIFIER varchar(255),
        PROCESSINGDATE datetime(6),
        STATUS integer,
        TYPE integer,
        DOCID bigint,
        primary key (ID)
    ) engine=InnoDB;

    create table ENTRY_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into ENTRY_SEQ values ( 1 );

    create table ENTRYDOC (
       ID bigint not null,
        MESSAGE mediumblob,
        primary key (ID)
    ) engine=InnoDB;

    create table ENTRYDOC_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into ENTRYDOC_SEQ values ( 1 );

    create table FILA (
       CODFILA integer not null,
        DESCRICAO varchar(255),
        PASTARETORNO varchar(255),
        primary key (CODFILA)
    ) engine=InnoDB;

    create table FILANFSE (
       CODFILA integer not null,
        primary key (CODFILA)
    ) engine=InnoDB;

    create table FORNECEDORXSD (
       CODFORNECEDOR integer not null,
        DESCRICAO varchar(255),
        USEMAP bit,
        XSD varchar(255),
        XSLMAP mediumblob,
        primary key (CODFORNECEDOR)
    ) engine=InnoDB;

    create table HISTORICO (
       CODHIST bigint not null,
        CHAVE varchar(255),
        DATAHIST datetime(6),
        DETALHE longtext,
        MESSAGE varchar(2000),
        QUANTIDADE integer,
        STATUS varchar(255),
        CODEMI integer,
        primary key (CODHIST)
    ) engine=InnoDB;

    create table HISTORICO_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into HISTORICO_SEQ values ( 1 );

    create table IMPDANFSE (
       CHAVE varchar(255) not null,
        CODEMI integer not null,
        DATIMP datetime(6) not null,
        primary key (CHAVE, CODEMI, DATIMP)
    ) engine=InnoDB;

    create table INUTILIZACAO_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into INUTILIZACAO_SEQ values ( 1 );

    create table INUTNFSE (
       CODINUT bigint not null,
        MODELO integer,
        NUMFIN bigint,
        NUMINI bigint,
        CODEMI integer,
        primary key (CODINUT)
    ) engine=InnoDB;

    create table LOTENFSE (
       NUMLOTE integer not null,
        DADOS mediumblob,
        DATAGERACAO datetime(6),
        DATARECEBIMENTO datetime(6),
        DATAULTALT datetime(6),
        MOTIVO longtext,
        NUMRECIBO varchar(255),
        QTDTENTATIVAS integer,
        STATUS varchar(255),
        UF integer,
        XMLRECIBO mediumblob,
        CODEMI integer not null,
        primary key (CODEMI, NUMLOTE)
    ) engine=InnoDB;

    create table LOTENFSE_DOC (
       CODEMI integer not null,
        NUMLOTE integer not null,
        CHAVE varchar(255) not null
    ) engine=InnoDB;

    create table LOTENUMBER (
       CODEMI integer not null,
        NUMLOTE integer,
        primary key (CODEMI)
    ) engine=InnoDB;

    create table MUNICIPIO (
       CODMUN integer not null,
        NOME varchar(255),
        UF varchar(255),
        primary key (CODMUN)
    ) engine=InnoDB;

    create table NFSE (
       CHAVE varchar(255) not null,
        TPAMB integer,
        APPMSGID varchar(255),
        CHAVENFSE varchar(255),
        CODMSGPREF varchar(255),
        DADOSENVIO mediumblob,
        DADOSEXT mediumblob,
        DADOSORIG mediumblob,
        DADOSRETORNO mediumblob,
        DADOSTELNOLIA mediumblob,
        DADOSTOTVS mediumblob,
        DATAEMISSAO datetime(6),
        DATARECEBIMENTO datetime(6),
        DATAULTALT datetime(6),
        EMAILS longtext,
        MSGPREF longtext,
        MOTIVO longtext,
        MUNPRESTACAO varchar(255),
        MUNTOMADOR varchar(255),
        NUMRPS bigint,
        NUMNFSE bigint,
        PROTENVIO varchar(255),
        PROTRECEB varchar(255),
        QTDIMPRESSOES integer,
        RETORNOENVIADO bit,
        SCHEMAXSD varchar(255),
        SERIE varchar(255),
        STATUS varchar(255),
        STATUSPREF varchar(255),
        TENTEMAIL integer,
        TPENVIO char(1),
        TPIMP char(1),
        TPINTEGRACAO varchar(255),
        URLIMP longtext,
        XMLNFSE mediumblob,
        CHAVECANC varchar(255),
        CODEMI integer,
        CODFILA integer,
        primary key (CHAVE)
    ) engine=InnoDB;

    create table OUTPUTQUEUE (
       ID integer not null,
        APPNAME varchar(255),
        CREATIONDATE datetime(6),
        DOCIDENTIFIER varchar(255),
        ERRORDESCRIPTION varchar(255),
        NGLASTUPDATE datetime(6),
        PROCESSINGDATE datetime(6),
        STATUS integer,
        DOCID bigint,
        primary key (ID)
    ) engine=InnoDB;

    create table OUTPUTQUEUE_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into OUTPUTQUEUE_SEQ values ( 1 );

    create table OUTPUTQUEUEDOC (
       ID bigint not null,
        MESSAGE mediumblob,
        primary key (ID)
    ) engine=InnoDB;

    create table OUTPUTQUEUEDOC_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into OUTPUTQUEUEDOC_SEQ values ( 1 );

    create table PARAMETROSISTEMA (
       CODPARAM integer not null,
        DOMAIN varchar(255),
        PROXYPASSWORD varchar(255),
        PORT integer,
        SERVER varchar(255),
        PROXYUSER varchar(255),
        primary key (CODPARAM)
    ) engine=InnoDB;

    create table PREFEITURA (
       CODPREF integer not null,
        CODIBGE integer,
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
        CODFORNECEDOR integer,
        primary key (CODPREF)
    ) engine=InnoDB;

    create table REGRAINTEGRACAO (
       CODREGRA integer not null,
        VALORPADRAO varchar(255),
        MASCARA varchar(255),
        REMOVER bit,
        TAG varchar(255),
        GRUPO varchar(255),
        GRUPOPARA varchar(255),
        TAGPARA varchar(255),
        TAMANHO integer,
        VALORDE varchar(255),
        VALORPARA varchar(255),
        CODEMI integer,
        primary key (CODREGRA)
    ) engine=InnoDB;

    create table RET_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into RET_SEQ values ( 1 );

    create table RETDOC (
       CODRET bigint not null,
        CHNFE varchar(255),
        CNPJ bigint,
        NNFFIN bigint,
        NNFINI bigint,
        DOCRET longtext,
        SERIE varchar(255),
        STATUS integer,
        TIPDOC integer,
        primary key (CODRET)
    ) engine=InnoDB;

    create table SEFAZMESSAGE (
       CODMSG bigint not null,
        COMMDATE datetime(6),
        CONTENT mediumblob,
        FLOWTYPE varchar(255),
        MESSAGEID varchar(255),
        MESSAGETYPE varchar(255),
        URL longtext,
        XSD varchar(255),
        CODEMI integer,
        CODMUN integer,
        primary key (CODMSG)
    ) engine=InnoDB;

    create table SEFAZMESSAGE_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into SEFAZMESSAGE_SEQ values ( 1 );

    create table TRACKING (
       CODTRACK bigint not null,
        CREATIONDATE datetime(6),
        DOCIDENTIFIER varchar(255),
        DOCUMENTNUMBER bigint,
        LOGIN varchar(255),
        OWNERIDENTIFIER bigint,
        PROCESSINGDATE datetime(6),
        PROCESSINGTYPE varchar(255),
        REGISTERDATE date,
        SERIALNUMBER varchar(255),
        STATUS varchar(255),
        TYPE integer,
        primary key (CODTRACK)
    ) engine=InnoDB;

    create table TRACKING_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into TRACKING_SEQ values ( 1 );

    create table WORKFLOW (
       ID integer not null,
        CREATIONDATE datetime(6),
        DESCRIPTION varchar(255),
        DUEDATE datetime(6),
        EXECUTIONCOUNT integer,
        LASTUPDATE datetime(6),
        PROCESS varchar(255),
        PROPERTIES varchar(255),
        STATUS varchar(255),
        TARGET varchar(255),
        TARGETID integer,
        CODEMI integer,
        primary key (ID)
    ) engine=InnoDB;

    create table WORKFLOW_SEQ (
       next_val bigint
    ) engine=InnoDB;

    insert into WORKFLOW_SEQ values ( 1 );

    alter table BOLETO 
       add constraint FKpeep80x9kyppac5bik7du77lb 
       foreign key (CHAVE) 
       references NFSE (CHAVE);

    alter table CANCELAMENTONFSE 
       add constraint FKrxhvwi71o7js7uoltu3tyq3mj 
       foreign key (CHAVENFSE) 
       references NFSE (CHAVE);

    alter table CANCELAMENTONFSE 
       add constraint FK1hc0kw2qh5uu9yiy9ln0y4jv9 
       foreign key (CODEMI) 
       references EMITENTE (CODEMI);

    alter table CANCELAMENTONFSE 
       add constraint FKgdchcf0f6f16osu7nqcm18qws 
       foreign key (CODFILA) 
       references FILA (CODFILA);

    alter table ENTRY 
       add constraint FK6bj7udjcl0fr1rg1v0f2sochf 
       foreign key (DOCID) 
       references ENTRYDOC (ID);

    alter table FILANFSE 
       add constraint FK8kig3lmsvv96sml3khcsy00u6 
       foreign key (CODFILA) 
       references FILA (CODFILA);

    alter table HISTORICO 
       add constraint FKp2nxs4kwkt43oklhoqn966akp 
       foreign key (CODEMI) 
       references EMITENTE (CODEMI);

    alter table INUTNFSE 
       add constraint FKq72wixbws9sycc4pnkb91t1ft 
       foreign key (CODEMI) 
       references EMITENTE (CODEMI);

    alter table LOTENFSE 
       add constraint FKmvpwphs6slp2aem2ag1mqym12 
       foreign key (CODEMI) 
       references EMITENTE (CODEMI);

    alter table LOTENFSE_DOC 
       add constraint FKg6je6x3fihr73qj1dq5nwidap 
       foreign key (CHAVE) 
       references NFSE (CHAVE);

    alter table LOTENFSE_DOC 
       add constraint FK9odp66d2nxppqyssv9wopo8n4 
       foreign key (CODEMI, NUMLOTE) 
       references LOTENFSE (CODEMI, NUMLOTE);

    alter table NFSE 
       add constraint FKpd7r2ds8d5am5m1tr6q4ye9j9 
       foreign key (CHAVECANC) 
       references CANCELAMENTONFSE (CHAVE);

    alter table NFSE 
       add constraint FK3si2cds3084keg7ut04rbavsb 
       foreign key (CODEMI) 
       references EMITENTE (CODEMI);

    alter table NFSE 
       add constraint FKgsgbb4ocfqhxb363m237hw23v 
       foreign key (CODFILA) 
       references FILA (CODFILA);

    alter table OUTPUTQUEUE 
       add constraint FKpl5bhbr43v8mybhc0udy5hi95 
       foreign key (DOCID) 
       references OUTPUTQUEUEDOC (ID);

    alter table PREFEITURA 
       add constraint FKdf31eo4bgyxplwo8jrcfpax92 
       foreign key (CODFORNECEDOR) 
       references FORNECEDORXSD (CODFORNECEDOR);

    alter table REGRAINTEGRACAO 
       add constraint FKgm7u53gc8gdbuhg303dkvemut 
       foreign key (CODEMI) 
       references EMITENTE (CODEMI);

    alter table SEFAZMESSAGE 
       add constraint FKbt4nnj2frknj3curmr995gp76 
       foreign key (CODEMI) 
       references EMITENTE (CODEMI);

    alter table SEFAZMESSAGE 
       add constraint FKi876vsnr21wstgrgdlcrdl0c3 
       foreign key (CODMUN) 
       references MUNICIPIO (CODMUN);

    alter table WORKFLOW 
       add constraint FK6x157v17kc1w3clknp2gr7n9t 
       foreign key (CODEMI) 
       references EMITENTE (CODEMI);

    insert into PARAMETROSISTEMA (CODPARAM, PORT) values (1, 0)
